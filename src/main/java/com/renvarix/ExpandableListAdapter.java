/*
 * Binds a two-level list of cases: group headers are strings, and each maps through a HashMap to a
 * list of FeedItem rows. getChildView fills one row from its FeedItem. It sets texts and
 * visibilities from the case's status code, its ambulance flag and its response code, and attaches
 * listeners that capture that item and its positions. Close, reopen and delete confirmations write
 * the shared fields strCaseId and finalStatus and then call GetServiceResponse, which sends them
 * with the stored token. The image preview dialog loads its picture on a background thread through
 * DownloadImageTask.
 */
package com.renvarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Options for the profile-picture loader; setRoundedImage rebuilds and replaces them on every
	 * call.
	 */
	DisplayImageOptions options;
	private Context _context;
	/**
	 * Status code sent by GetServiceResponse ("C", "R" or "Delete"), written by a dialog handler
	 * just before that call.
	 */
	private String  finalStatus="";
    /**
     * Case id sent by GetServiceResponse, parsed back from the row's visible "Case Id : N" label
     * by the close and delete handlers.
     */
    private String strCaseId="";
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<FeedItem>> _listDataChild;
	FragmentManager fm;
	/**
	 * Volley image loader taken from the AppController singleton; FeedImageView uses it to fetch
	 * case pictures.
	 */
	com.android.volley.toolbox.ImageLoader imageLoader = AppController
			.getInstance().getImageLoader();
	private Activity activity;
	/**
	 * Read once in the constructor; while false, every bound row hides its delete icon.
	 */
	Boolean isAdmin = false;
	String SecureToken;
	/**
	 * Reads the token and admin flag from the private "UserDetails" preferences, defaulting to ""
	 * and false when absent. The activity is kept for dialogs and resources, while the application
	 * context only inflates rows. Both data collections are stored by reference, so the delete
	 * handler's removal changes the caller's lists too.
	 */
	public ExpandableListAdapter(NewsFeedSearchActivity newsFeedSearchActivity,
			List<String> listDataHeader,
			HashMap<String, List<FeedItem>> listChildData, FragmentManager fm) {

		 SharedPreferences tokenPref =newsFeedSearchActivity.getActivity().getSharedPreferences("UserDetails", newsFeedSearchActivity.getActivity().MODE_PRIVATE);
         SecureToken=tokenPref.getString("token","");
         // Trimming drops whitespace stored around the token before it is sent with each status
         // update.
         SecureToken = SecureToken.trim();
         isAdmin =tokenPref.getBoolean("isAdmin", false);
		this.activity = newsFeedSearchActivity.getActivity();
		this._context = newsFeedSearchActivity.getActivity().getApplicationContext();
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.fm = fm;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Precondition: every header in _listDataHeader has a list in _listDataChild, otherwise
		// get returns null and the chained get throws NullPointerException.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, in line with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Final so the listeners created below capture this row's item; they are set again on each
		// bind, so a recycled view never keeps an earlier row's handlers.
		final FeedItem item = (FeedItem) getChild(groupPosition, childPosition);
		// Recycled rows are reused as they come, which is why every text and visibility below is
		// set on each bind and not only after inflation.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.feed_item1, null);
		}

		final TextView name = (TextView) convertView.findViewById(R.id.txtname);

		final TextView CaseId = (TextView) convertView.findViewById(R.id.txtCaseID);
		final TextView CaseStatus = (TextView) convertView
				.findViewById(R.id.txtCaseStatus);
		final TextView txtUserRole = (TextView) convertView
				.findViewById(R.id.txt_user_role);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linear1);
		LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.linera2);
		final TextView timestamp = (TextView) convertView.findViewById(R.id.txttimestamp);

		final TextView statusMsg = (TextView) convertView.findViewById(R.id.txtDesc1);

		final TextView txtlocation = (TextView) convertView.findViewById(R.id.txtlocation);
		ImageView profilePic = (ImageView) convertView.findViewById(R.id.imgprofilePic);

		FeedImageView feedImageView = (FeedImageView) convertView
				.findViewById(R.id.imgFeed);

		Button btncomments = (Button) convertView.findViewById(R.id.btncomments);

		btncomments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Each network-dependent button checks connectivity first and shows the
					// NoInternet toast otherwise; an exception while building the intent becomes
					// the generic error toast.
					if (Utils.isDeviceOnline(v.getContext())) {

						Utils.ShowProgressBar(Utils.context);

						// Comments receives the group and child positions rather than the case id,
						// together with the raw status code and a casefeed value of 2.
						Bundle data = new Bundle();
						data.putInt("childPosition", childPosition);
						data.putInt("groupPosition", groupPosition);
						data.putString("casestatus", item.getCaseStatus());
						data.putInt("casefeed", 2);
						Intent theintent = new Intent(v.getContext(), Comments.class);
						theintent.putExtras(data);
						theintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						v.getContext().startActivity(theintent);
					} else {

						Toast.makeText(
								v.getContext(),
								activity.getResources().getString(
										R.string.NoInternet),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Utils.showToast(v.getContext(),
							activity.getString(R.string.str_errmsg),
							Toast.LENGTH_SHORT);
				}
			}
		});

		Button btntags = (Button) convertView.findViewById(R.id.btntags);
		btntags.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (Utils.isDeviceOnline(v.getContext())) {

						Utils.ShowProgressBar(Utils.context);
						int cid = item.getCaseId();

						// TagFriend gets the same positions and casefeed value as Comments, but no
						// status.
						Bundle data = new Bundle();
						data.putInt("childPosition", childPosition);
						data.putInt("groupPosition", groupPosition);
						data.putInt("casefeed", 2);
						Intent theintent = new Intent(v.getContext(), TagFriend.class);
						theintent.putExtras(data);
						theintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						v.getContext().startActivity(theintent);
					} else {
						Toast.makeText(
								v.getContext(),
								activity.getResources().getString(
										R.string.NoInternet),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Utils.showToast(v.getContext(),
							activity.getString(R.string.str_errmsg),
							Toast.LENGTH_SHORT);
				}
			}
		});
		final TextView llambulance = (TextView) convertView
				.findViewById(R.id.llambulance1);

		final LinearLayout linearmaincaseLayout = (LinearLayout) convertView.findViewById(R.id.linearmaincaseLayout);
		final ImageView imgdeletecase = (ImageView) convertView.findViewById(R.id.imgdeletecase);

		if (!isAdmin)
		{
			imgdeletecase.setVisibility(View.GONE);	
		}

		imgdeletecase.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				try {
					if (Utils.isDeviceOnline(v.getContext())) {


						// Recovers the id from the shown label, for example "Case Id : 42" splits
						// on ":" into "Case Id " and " 42", and trimming index 1 gives "42". A
						// label without a colon throws, which the catch below turns into the error
						// toast.
						String strCaseID=CaseId.getText().toString();
						String []  separated=strCaseID.split(":");
						strCaseId=separated[1].toString().trim();
						String CStatus =   CaseStatus.getText().toString();


						AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
						alertDialog.setTitle("Case Delete");
						alertDialog.setMessage("Are you sure you want to Delete Case ?");
						alertDialog.setPositiveButton("YES", new   DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,   int which) {

								// The request reads this shared field, so it must be set before
								// GetServiceResponse; strCaseId was already set when the dialog
								// opened.
								finalStatus="Delete";
								String output = GetServiceResponse();
								// Any reply containing "success" counts as success; other text
								// gives the error toast and leaves the list unchanged.
								if (output.contains("success"))
								{
									// The FeedItem leaves _listDataChild, so no recycled view
									// shows it again.
									_listDataChild.get(_listDataHeader.get(groupPosition)).remove(childPosition);
									// Triggers a rebind so the removed row disappears and the rows
									// after it move up one position.
									notifyDataSetChanged();
									Toast.makeText(v.getContext(),"Case Deleted successfully !!!",Toast.LENGTH_SHORT).show();
								}else
								{
									Toast.makeText(v.getContext(),"Error Deleting case ",Toast.LENGTH_SHORT).show();
								}


							}
						});
						alertDialog.setNegativeButton("NO", new   DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,   int which) {
								dialog.cancel();
							}
						});


						alertDialog.show();



					} else {

						Toast.makeText(v.getContext(),
								activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Utils.showToast(v.getContext(),
							activity.getString(R.string.str_errmsg),
							Toast.LENGTH_SHORT);
				}
			}
		});


		Button btnkm = (Button) convertView.findViewById(R.id.btnkm);

		btnkm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (Utils.isDeviceOnline(v.getContext())) {
						Utils.ShowProgressBar(Utils.context);
						int cid = item.getCaseId();
						// DirectionMap gets the latitude and longitude strings unparsed, while the
						// ambulance screens below receive parsed doubles.
						Intent intent1 = new Intent(v.getContext(), DirectionMap.class);
						intent1.putExtra("latitude", item.getLat());
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.putExtra("longitude", item.getLong());
						v.getContext().startActivity(intent1);
					} else {

						Toast.makeText(
								v.getContext(),
								activity.getResources().getString(
										R.string.NoInternet),
										Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Utils.showToast(v.getContext(),
							activity.getString(R.string.str_errmsg),
							Toast.LENGTH_SHORT);
				}
			}
		});
		final Button btnclosecase = (Button) convertView
				.findViewById(R.id.btnclosecase);

		final LinearLayout linera3 = (LinearLayout) convertView
				.findViewById(R.id.linera3);


		btnclosecase.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (Utils.isDeviceOnline(v.getContext())) {


					// Picks the action from the status text currently shown, which getChildView or
					// an earlier successful update put there.
					String strCaseID=CaseId.getText().toString();
					String []  separated=strCaseID.split(":");
					strCaseId=separated[1].toString().trim();
					String CStatus =   CaseStatus.getText().toString();
					String attachemsg="";

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

					// "Open Case" leads to closing with "C", "Closed Case" to reopening with "R",
					// and any other text, such as "ReOpen Case", to closing with "C".
					if (CStatus.equals("Open Case"))
					{
						attachemsg="Close Case";
						finalStatus="C";

					}else if	(CStatus.equals("Closed Case"))
					{
						attachemsg="Reopen Case";
						finalStatus="R";

					} else
					{
						attachemsg="Close Case";
						finalStatus="C";
					}

					// Setting Dialog Title
					alertDialog.setTitle("Case Confirmation");

					// Setting Dialog Message
					alertDialog.setMessage("Are you sure you want to "+attachemsg+"?");

					alertDialog.setPositiveButton("YES", new   DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,   int which) {

							try
							{
								String msg = "";
								// Synchronous call using strCaseId and finalStatus set above; its
								// reply text decides which branch and toast follow.
								String output = GetServiceResponse();
								if (output.contains("success")) {


									// Updates both the visible row and the FeedItem, so the new
									// state survives a rebind; status "C" binds later as "Closed
									// Case".
									if (finalStatus.equals("C"))
									{
										CaseStatus.setText("Closed Case");
										btnclosecase.setText("Reopen Case");
										FeedItem  currentitem  = (FeedItem) getChild(groupPosition, childPosition);
										currentitem.setCaseStatus("C");
										msg="Closed";

										llambulance.setVisibility(View.GONE);
										linera3.setVisibility(View.GONE);

									}else if (finalStatus.equals("R"))
									{
										CaseStatus.setText("Reopen Case");
										btnclosecase.setText("Close Case");		


										// With item status "R" the next bind shows "ReOpen Case";
										// either that or "Reopen Case" makes the next click send
										// "C".
										FeedItem  currentitem  = (FeedItem) getChild(groupPosition, childPosition);
										currentitem.setCaseStatus("R");
										msg="ReOpened";
										llambulance.setVisibility(View.VISIBLE);

									}
									Toast.makeText(v.getContext(),"Case "+msg+" successfully !!!",Toast.LENGTH_SHORT).show();



								} else {
									// A failed reply containing "unknown" is reported as lacking
									// permission to close; any other failure text gets a generic
									// retry message.
									if(output.contains("unknown")){
										Toast.makeText(v.getContext(),"You are not authorized to close this case.",Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(v.getContext(),"Some error occurred, Please try again.",Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (Exception ex)
							{
								Utils.showToast(v.getContext(),
										activity.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);

							}


						}
					});
					alertDialog.setNegativeButton("NO", new   DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,   int which) {
							dialog.cancel();
						}
					});


					// Showing Alert Message
					alertDialog.show();

				} else {
					Toast.makeText(v.getContext(),activity.getResources().getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
				}



			}
		});

		feedImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ImageURl = item.getCasePicture();
				// Full-screen translucent dialog without a title, showing the case picture with
				// its location, landmark and description.
				final Dialog nagDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				nagDialog.setContentView(R.layout.preview_image);
				Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
				ImageView view = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);
				final TextView txtcaselocation = (TextView)nagDialog.findViewById(R.id.txtcaselocation);
				final TextView txtxcaselandmark = (TextView)nagDialog.findViewById(R.id.txtcaselandmark);
				final TextView txtcasedesc = (TextView)nagDialog.findViewById(R.id.txtcasedesc);

				txtcaselocation.setText(item.getFullLocation());
				txtxcaselandmark.setText(item.getLandmark());
				txtcasedesc.setText(item.getDescription());


				// The download runs on a background thread, so the dialog appears at once and the
				// picture fills in when the task ends.
				DownloadImageTask TASK =new DownloadImageTask((ImageView)nagDialog.findViewById(R.id.iv_preview_image));
				TASK.execute(new String[]{ImageURl});
				btnClose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						nagDialog.dismiss();
					}
				});
				nagDialog.show();
			}
		});

		llambulance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isDeviceOnline(v.getContext())) {
					try {

                        // Check whether GPS is enabled
                        LocationManager locationManager = (LocationManager)activity.getSystemService( Context.LOCATION_SERVICE );

                        // GPS must be on before the ambulance map opens; otherwise the user is
                        // only offered the location settings.
                        Boolean gps_enabled     	= locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
						if(!gps_enabled){ //if gps is disabled


							showGPSDisabledAlertToUser();

						}else
						{

							Utils.ShowProgressBar(Utils.context);
							int cid = item.getCaseId();

							String caseLocation = item.getFullLocation();
							// parseDouble throws on a null or non-numeric coordinate; the catch
							// then shows the error toast and ends the progress bar started above.
							double latitude =Double.parseDouble( item.getLat());
							double longitude =Double.parseDouble(item.getLong());
							Intent launchactivity = new Intent(v.getContext(), AmbulanceLocationMap.class);
							launchactivity.putExtra("CaseLatitude",latitude);
							launchactivity.putExtra("CaseLongitude", longitude);
							launchactivity.putExtra("CaseId", cid);
							launchactivity.putExtra("CaseLocation", caseLocation);
							launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							v.getContext().startActivity(launchactivity);
						}
					} catch (Exception e) {

						Utils.showToast(v.getContext(),activity.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);

						// A failure while ending the progress bar is swallowed, so the error path
						// itself cannot throw.
						try {
							Utils.EndProgressBar();
						}
						catch (Exception ex)
						{}
					}

				} else {
					Toast.makeText(v.getContext(),
							activity.getResources().getString(
									R.string.NoInternet), Toast.LENGTH_SHORT)
									.show();
				}
			}
		});



		TableLayout tbllayout = (TableLayout) convertView
				.findViewById(R.id.tbllayout);

		final RelativeLayout relatveimage = (RelativeLayout) convertView
				.findViewById(R.id.relatveimage);
		
		final Boolean isAmbulanceCase = item.getIsAmbulaceCase();

		final int AmbulanceResponseCode = item.getResponseCode();


		name.setText(item.getUserName());
		txtlocation.setText(item.getLocation());
		btntags.setText(item.getTags() + " Tags");
		btntags.setTransformationMethod(null);
		btntags.setTypeface(null, Typeface.NORMAL);

		btnkm.setText(item.getKm() + " Km");
		btnkm.setTypeface(null, Typeface.NORMAL);
		btnkm.setTransformationMethod(null);

		btncomments.setText(item.getComments() + " Comments");
		btncomments.setTransformationMethod(null);
		btncomments.setTypeface(null, Typeface.NORMAL);

		int cid = item.getCaseId();
		String CaseSts = item.getCaseStatus();

		CaseId.setText("Case Id : " + String.valueOf(cid));

		txtUserRole.setText(item.getUserRole());

		
		// Maps raw codes to display text: "O" to "Open Case", "R" to "ReOpen Case", "C" to "Closed
		// Case"; any other code is shown as is and leaves both visibilities untouched here.
		if (CaseSts.equals("O") || CaseSts.equals("R"))
		{

			if (CaseSts.equals("R"))
			{
				CaseSts="ReOpen Case";								
			}else
			{
				CaseSts="Open Case";
			}



			// Defaults for open cases, then the response code adjusts them: 1 hides dispatch and
			// shows linera3, 2 and 3 keep the defaults, 4 hides both, and other codes keep the
			// defaults.
			llambulance.setVisibility(View.VISIBLE);
			linera3.setVisibility(View.GONE);
			//Open Case State
			if (AmbulanceResponseCode == 1)
			{
				llambulance.setVisibility(View.GONE);
				linera3.setVisibility(View.VISIBLE);						

			}else if	(AmbulanceResponseCode == 2)
			{
				llambulance.setVisibility(View.VISIBLE);
				linera3.setVisibility(View.GONE);
			} else if (AmbulanceResponseCode == 3)
			{
				llambulance.setVisibility(View.VISIBLE);
				linera3.setVisibility(View.GONE);
			} else if (AmbulanceResponseCode == 4)
			{
				llambulance.setVisibility(View.GONE);
				linera3.setVisibility(View.GONE);
			}




		}else if (CaseSts.equals("C"))
		{
			CaseSts="Closed Case";

			llambulance.setVisibility(View.GONE);
			linera3.setVisibility(View.GONE);

		}
		// After this, llambulance is GONE for ambulance cases and for closed cases, and VISIBLE for
		// all others. Only the 1/4 check below can hide it again.
		if (isAmbulanceCase) {
			// Ambulance cases get a pink background and lose the counters table, the dispatch
			// button and both image areas.
			linearmaincaseLayout.setBackgroundColor(Color.parseColor("#ffe9eb"));

			//Visible false compnents
			tbllayout.setVisibility(View.GONE);
			llambulance.setVisibility(View.GONE); //Ambulance dispatch button
			feedImageView.setVisibility(View.GONE); //Any image
			relatveimage.setVisibility(View.GONE); //any image related container

		}else
		{
			// Other cases get a white background with the table and images shown; dispatch shows
			// unless the case is closed.
			linearmaincaseLayout.setBackgroundColor(Color.parseColor("#ffffff"));

			//Visible all remaining components
			tbllayout.setVisibility(View.VISIBLE);
			llambulance.setVisibility(CaseSts.equals("Closed Case") ? View.GONE : View.VISIBLE);
			feedImageView.setVisibility(View.VISIBLE);
			relatveimage.setVisibility(View.VISIBLE);
		}

		Boolean AmbulanceOnChoiceLayout=false;

		// For example, an open non-ambulance case with code 4 ends with both llambulance and
		// linera3 hidden.
		if(AmbulanceResponseCode==1   || AmbulanceResponseCode==4  ) {

			llambulance.setVisibility(View.GONE);



		}

		btnclosecase.setText(CaseSts);

		btnclosecase.setTransformationMethod(null);
		btnclosecase.setTypeface(null, Typeface.NORMAL);
		
		
		timestamp.setText(item.getTimestamp());


		String BtnCaseStatus;

		// The button shows the action, not the status: "Open Case" gives "Close Case", "Closed
		// Case" gives "Reopen Case", and anything else, including "ReOpen Case", gives "Close
		// Case".
		if (CaseSts.equals("Open Case"))
		{
			BtnCaseStatus="Close Case";	
		}else if	(CaseSts.equals("Closed Case"))
		{
			BtnCaseStatus="Reopen Case";	
		} else
		{
			BtnCaseStatus="Close Case";	
		}


		btnclosecase.setText(BtnCaseStatus);


		// TextUtils.isEmpty treats null and "" alike, so either one hides the description.
		if (!TextUtils.isEmpty(item.getDescription())) {
			statusMsg.setText(item.getDescription());
			statusMsg.setVisibility(View.VISIBLE);
		} else {
			// status is empty, remove from view
			statusMsg.setVisibility(View.GONE);
		}

		setRoundedImage(item.getprofilepic(), profilePic);

		// Runs after the ambulance branch, so a non-null picture URL shows the image even on an
		// ambulance case, and a null one hides it on any case.
		if (item.getCasePicture() != null) {
			feedImageView.setImageUrl(item.getCasePicture(), imageLoader);

			feedImageView.setVisibility(View.VISIBLE);
			feedImageView
			.setResponseObserver(new FeedImageView.ResponseObserver() {
				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
				}
			});
		} else {
			feedImageView.setVisibility(View.GONE);
		}



		// The close handler reads this text back to choose its action, so it must hold the display
		// form, not the raw code.
		CaseStatus.setText(CaseSts);

		final TextView btnAmbOnWay = (TextView) convertView.findViewById(R.id.txtambulacetext);

		// AmbulanceCurrentPosition gets the parsed coordinates and the case id, but no location
		// text; a parse failure ends the progress bar in the catch.
		btnAmbOnWay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (Utils.isDeviceOnline(v.getContext())) {
						Utils.ShowProgressBar(Utils.context);
						int cid = item.getCaseId();

						double latitude =Double.parseDouble( item.getLat());
						double longitude =Double.parseDouble(item.getLong());
						
						Intent launchactivity = new Intent(v.getContext(), AmbulanceCurrentPosition.class);

						launchactivity.putExtra("CaseLatitude",latitude);
						launchactivity.putExtra("CaseLongitude", longitude);
						launchactivity.putExtra("CaseId", cid);
						launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						v.getContext().startActivity(launchactivity);

					} else {
						Toast.makeText(
								v.getContext(),
								activity.getResources().getString(
										R.string.NoInternet), Toast.LENGTH_SHORT)
										.show();
					}
				} catch (Exception e) {
					Utils.showToast(v.getContext(),activity.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);

					try {
						Utils.EndProgressBar();
					}
					catch (Exception ex)
					{}
				}
			}
		});


		return convertView;
	}


	/**
	 * Applies the same admin check as getChildView to a given row view, hiding its delete icon for
	 * non-admins.
	 */
	private void CheckisAdmin(View convertView)
	{
		final ImageView imgdeletecase = (ImageView) convertView.findViewById(R.id.imgdeletecase);

		if (!isAdmin)
		{
			imgdeletecase.setVisibility(View.GONE);	
		}

	}

	/**
	 * Shows a dialog that back or outside taps cannot dismiss; "Enable GPS" opens the system
	 * location settings through the activity, and "Cancel" closes it.
	 */
	public void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
	
	/**
	 * Displays the profile picture through the Universal Image Loader singleton, with usericon for
	 * an empty URI or a failed load. Images are cached in memory and on disk, and RGB_565 takes 2
	 * bytes per pixel instead of ARGB_8888's 4. Exceptions are only printed, leaving the view as
	 * it was.
	 */
	private void setRoundedImage(String strProfilePic, final  ImageView  profile_image)
	{
		try
		{


			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.usericon) // resource or drawable
			.showImageOnFail(R.drawable.usericon) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(strProfilePic, profile_image, options);


		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same precondition as getChild: a header without a child list throws
		// NullPointerException.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		ImageView image = (ImageView) convertView
				.findViewById(R.id.expandableIcon);
		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		image.setImageResource(isExpanded ? android.R.drawable.arrow_up_float
				: android.R.drawable.arrow_down_float);
		image.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Sends the token, strCaseId and finalStatus to WebserviceCall.UpdateCaseStatus and returns
	 * its reply unchanged. Both fields are shared by all rows, so the values sent are those
	 * written by the most recent handler.
	 */
	public  String GetServiceResponse()
	{

		WebserviceCall WC = new WebserviceCall();

		return WC.UpdateCaseStatus(  SecureToken ,strCaseId,finalStatus );

		
	}
	/**
	 * Downloads one image and puts it into the ImageView given at construction; doInBackground
	 * runs off the UI thread and onPostExecute back on it.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used; any further arguments are ignored.
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				// decodeStream returns null for data it cannot decode; a failed open or read also
				// leaves null, after logging the message.
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result clears the preview image rather than keeping an old one.
			bmImage.setImageBitmap(result);
		}
	}
}
