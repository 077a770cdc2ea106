/*
 * Shows one case opened from a notification, with actions to comment, tag, get directions, view
 * the ambulance, and close, reopen or delete the case. onCreate gets a location fix, reads the
 * case id from the intent and the token and admin flag from the "UserDetails" preferences, then
 * fetches the case through WebserviceCall and waits for the response text. A LoginStatus
 * containing "error" sends the user to Login. Otherwise the rows are parsed into the class-wide
 * feedItem list and the row at position is bound to the layout. Close, reopen and delete all go
 * through GetServiceResponse, which reads the shared strCaseId and finalStatus fields, so each
 * handler sets both of these before it calls it.
 */
package com.renvarix;

import android.app.ActionBar;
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
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCase extends Activity {

	/**
	 * Device position from onCreate, sent as text with the feed request. Both stay 0 when no
	 * location fix is available.
	 */
	double latitude =0;
	   double longitude = 0;
		/**
		 * Status code that GetServiceResponse sends: "C" to close, "R" to reopen, or "Delete". A
		 * handler writes it before each call.
		 */
		private String finalStatus = "";
		/**
		 * Starts as the decimal text of the intent's CaseId long, or stays "" when there are no
		 * extras. The delete and close handlers overwrite it with the id parsed back out of the
		 * on-screen "Case Id : N" label.
		 */
		private String strCaseId = "";
		/**
		 * Login token from preferences with outer whitespace trimmed. It is "" when none is
		 * stored.
		 */
		String SecureToken;
		/**
		 * Static, so it belongs to the class rather than this screen. Each parse replaces the list
		 * every reader sees, and the delete handler removes its row from it.
		 */
		public static List<FeedItem> feedItem;
		/**
		 * Index of the bound row. It is never reassigned here, so every handler and onResume work
		 * on the first parsed row.
		 */
		int position = 0;
		/**
		 * These three are fields so that onResume can refresh their count labels. btntags is still
		 * null when onCreate stopped before binding.
		 */
		Button btnkm;
		Button btntags;
		Button btncomments;
		/**
		 * Read from preferences in onCreate. CheckisAdmin uses it to hide the delete icon.
		 */
		Boolean isAdmin = false;
		SharedPreferences tokenPref;
		
	/**
	 * The steps run in a fixed order: location, then the case id and token, then the network
	 * fetch, the status check, the parse and finally view binding. Every click handler is
	 * installed before the labels are filled, and all of them read feedItem.get(position) when
	 * clicked rather than capturing the item.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		    // This replaces the default handler for every thread in the process, not only this
		    // screen. An uncaught exception is logged, then handed on to the platform's own
		    // handler.
		    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		   	 
		        @Override
		        public void uncaughtException(Thread thread, Throwable ex) {
		            // The log tag adds a frame from the handling thread's current stack trace.
		            // String.valueOf turns a null message into "null" instead of failing.
		            Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(ex.getLocalizedMessage()));
		            AppController.platformHandler.uncaughtException(thread, ex);
		        }
		    });
		    setContentView(R.layout.feeditem_notification_new);  
			setTitle("News Feed");
			ActionBar actbar = getActionBar();
			// Show the Up button in the action bar.
			actbar.setDisplayHomeAsUpEnabled(true);
				
			// Fixed action bar colour for this screen.
			actbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0192d1")));
			// For versions above GINGERBREAD, permitAll lifts the thread policy, so network calls
			// made from the main thread by this screen and its click handlers are not rejected.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
			
			// A null fix only shows an alert. Nothing is loaded or bound in that case, and
			// onResume checks for this.
			Location loc = Utils.GetLatitudeLongitude(NotificationCase.this);
			if(loc == null)
			{
				 Utils.showAlert(NotificationCase.this,"ResQ Rangers","Turn on GPS or network and then try Again");
			}
			else 
			{
			latitude = loc.getLatitude();
			 longitude = loc.getLongitude();
			 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				 StrictMode.setThreadPolicy(policy);
				 }
			 
				 // get the case id
				   Bundle bundle = getIntent().getExtras();
				   if(bundle != null) {
					  // Bundle.getLong returns 0 when the key is missing, so a bundle without
					  // CaseId gives "0".
					  strCaseId = Long.toString(bundle.getLong("CaseId"));
				   }
			
					 SharedPreferences tokenPref = getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
				     SecureToken = tokenPref.getString("token","");
				     SecureToken = SecureToken.trim();
				     // The admin flag defaults to false, so a user with no stored flag gets the
				     // delete icon hidden.
				     isAdmin = tokenPref.getBoolean("isAdmin", false);
				     
				     String output ="";
				     // The response is raw JSON text whose "Table" array holds the case rows. The
				     // same string is parsed twice: once for the status check and once by
				     // parseJsonFeed.
				     output = GetFeedsMethod(); // get the feed of perticular case using case id from the notification
				          String status = "";
				          try {
						          // Only LoginStatus of the first row is checked. If parsing
						          // fails, there is no case to show (e.g. it was deleted), so the
						          // screen closes after the error toast.
						          JSONObject jsnobject = new JSONObject(output);
						        	JSONArray jsoncatArray = jsnobject.getJSONArray("Table");
						        	// An empty Table also throws here, so a response with no rows
						        	// takes the toast-and-finish path too.
						        	JSONObject firstRow = jsoncatArray.getJSONObject(0);
						        	  status = firstRow.getString("LoginStatus");
			        	  } catch (JSONException e) {
			        		  Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			        		  e.printStackTrace();
			        		  finish();
			        		  return;
						}
		           	     
		           	     // A case-insensitive substring test, so any LoginStatus containing
		           	     // "error" in any casing counts as an invalid session.
		           	     if(status.toLowerCase().contains("error"))
		           	     {
								  Toast.makeText(getApplicationContext(),"Invalid user ", Toast.LENGTH_LONG).show();
								  Intent launchactivity = new Intent(NotificationCase.this,Login.class);
								// NEW_TASK together with CLEAR_TASK empties the task, so Login is
								// left as its only activity and Back cannot return to this screen.
								launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								        Intent.FLAG_ACTIVITY_CLEAR_TASK);
								  finish();
								  startActivity(launchactivity);
		           	     }
		           	     else
		           	     {
		           	    	 // Rebuilds feedItem from the same response. After this,
		           	    	 // feedItem.get(position) is the row shown below.
		           	    	 parseJsonFeed(output);
			             	     
			             	    // Runs before binding. It only ever hides the delete icon and
			             	    // never shows it.
			             	    CheckisAdmin();
		           	     		final TextView name = (TextView) findViewById(R.id.txtname);
				           		final TextView CaseId = (TextView) findViewById(R.id.txtCaseID);
				           		final TextView CaseStatus = (TextView) findViewById(R.id.txtCaseStatus);
						        final TextView timestamp = (TextView) findViewById(R.id.txttimestamp);
						        final TextView statusMsg = (TextView) findViewById(R.id.txtDesc1);
						        final TextView txtlocation = (TextView) findViewById(R.id.txtlocation1);
						        final ImageView profilePic = (ImageView) findViewById(R.id.imgprofilePic);
						        final FeedImageView feedImageView = (FeedImageView) findViewById(R.id.imgFeed);
						        btncomments= (Button) findViewById(R.id.btncomments);
								
								final LinearLayout layout = (LinearLayout) findViewById(R.id.linear1);
								final LinearLayout layout1 = (LinearLayout) findViewById(R.id.linera2);
								
								// Opens Comments with the row index, its status code and a
								// casefeed value of 3. An offline device gets a toast instead, and
								// any exception becomes the generic error toast.
								btncomments.setOnClickListener(new View.OnClickListener() {
									  @Override
									  public void onClick(View arg00) {

											try
											{
											if(Utils.isDeviceOnline(getApplicationContext()))
											{
												Utils.ShowProgressBar(arg00.getContext());
												  FeedItem item = feedItem.get(position);
												  item.getCaseId();
												  Bundle data = new Bundle();
												  data.putInt("position", position);  // pass the feed position so the opened screen can fetch its comments
												  data.putString("casestatus", item.getCaseStatus()); //insert the case status 
												  data.putInt("casefeed",3);
												  Intent theintent = new Intent(NotificationCase.this,Comments.class);
												  theintent.putExtras(data);
												  startActivity(theintent);
											}
											else
											{
												Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
											}
											}
											catch(Exception ex)
											{
												Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
											}
									  }
									});
								
								final LinearLayout linearmaincaseLayout = (LinearLayout) findViewById(R.id.linearmaincaseLayout);
								final ImageView imgdeletecase = (ImageView) findViewById(R.id.imgdeletecase);
								
								
								final TextView llambulance = (TextView) findViewById(R.id.llambulance);
								// This is only a starting state. The status, response-code and
								// ambulance-case checks further down can hide the button again.
								llambulance.setVisibility(View.VISIBLE);
								
								imgdeletecase.setOnClickListener(new View.OnClickListener() {
			    				  @Override
			    				  public void onClick(final View arg00) {
			    					
			    						     try
			    						     {
			    						     if(Utils.isDeviceOnline(getApplicationContext()))
			    						     {
			    					// The id is parsed back from the label, which is set as "Case
			    					// Id : N". Splitting "Case Id : 42" on ":" gives "Case Id "
			    					// and " 42", and trimming gives "42". A label without a colon
			    					// throws, which ends in the outer catch.
			    					String[] separated = CaseId.getText().toString().split(":");
					    			strCaseId= separated[1].toString().trim();
			    			    	 CaseStatus.getText().toString();
	
			    	  					  AlertDialog.Builder alertDialog = new AlertDialog.Builder(arg00.getContext());
			    	  					   
			    	  					
	    								
			    	  						  alertDialog.setTitle("Case Delete");
			    	  						  alertDialog.setMessage("Are you sure you want to  Delete Case?");
			    	  						  alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			    									   public void onClick(DialogInterface dialog, int which) {
			    									   // Set inside YES, so declining leaves whatever
			    									   // status an earlier handler stored.
			    									   finalStatus = "Delete";
			    										  String output = GetServiceResponse();
						    						   // The response is tested as a substring, so any text
						    						   // containing "success" counts as done.
						    						   if(output.contains("success"))
						    						   {
								    						 // Removes the row from the shared list before
								    						 // finish, so any screen that reads feedItem
								    						 // afterwards no longer sees it.
								    						 feedItem.remove(position); // case deleted so remove it from feed array
								    					 
								    				        	 Toast.makeText(NotificationCase.this, "Case Deleted successfully !!!",Toast.LENGTH_SHORT).show();
								    				        	 finish(); // nothing is left to show
								    				        	 
						    						   }
						    						   else
						    						   {
						    							   Toast.makeText(NotificationCase.this, "Error Deliting case - " + output, Toast.LENGTH_SHORT).show();
						    						   }
						    						   
			    									   }
			    								  });
			    	  						  alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			    									   public void onClick(DialogInterface dialog, int which) {
			    									   dialog.cancel();
			    								  }
			    								  });
			    	  						  alertDialog.show();
			    					
			    				  }
			    						else {
											  Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				    					}
			    						     }
			    						     catch(Exception ex)
			    						     {
			    						    	 Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			    						     }
									       
						  }
						});
							
								
								 btntags = (Button) findViewById(R.id.btntags);				
			  					// Opens TagFriend with the row index and casefeed 3. It has the
			  					// same offline and exception handling as the comments button.
			  					btntags.setOnClickListener(new View.OnClickListener() {
			  						  @Override
			  						  public void onClick(final View arg00) {
			  							
			  							try
			  							{
			  						if(Utils.isDeviceOnline(getApplicationContext()))
			  						{
			  							  FeedItem item = feedItem.get(position);
			  							 Utils.ShowProgressBar(arg00.getContext());
			  							  item.getCaseId();
			  							  Bundle data = new Bundle();
			  							  data.putInt("position", position);  // pass the feed position so the opened screen can fetch its tags
			  							 data.putInt("casefeed",3);
			  							  Intent theintent = new Intent(NotificationCase.this,TagFriend.class);
			  							  theintent.putExtras(data);
			  							  startActivity(theintent);
			  							}
			  						else
			  						{
			  							Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
			  						}
			  						}
			  						catch(Exception ex)
			  						{
			  							Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			  						}
			  						  }
			  					});
			  					 
			  					btnkm = (Button) findViewById(R.id.btnkm);
			  					// Opens DirectionMap with the row's Lat and Long strings exactly
			  					// as they came from the service.
			  					btnkm.setOnClickListener(new View.OnClickListener() {
			  						  @Override
			  						  public void onClick(final View arg00) {
			  							
			  							try
			  							{
			  								if(Utils.isDeviceOnline(getApplicationContext()))
			  								{
			  						FeedItem item = feedItem.get(position);
			  						
			  						item.getCaseId();
			  						Utils.ShowProgressBar(arg00.getContext());
								    Intent intent = new Intent(NotificationCase.this,DirectionMap.class);	
								    intent.putExtra("latitude", item.getLat());
								    intent.putExtra("longitude", item.getLong());
								   startActivity(intent);
								   
			  								}
			  								else
			  								{
			  									Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
			  								}
			  							}
			  							catch(Exception ex)
			  							{
			  								Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			  							}
			
			  						  }
			  					});
			  					// Case Confirmation Button
								final Button btnclosecase = (Button) findViewById(R.id.btnclosecase);
								final LinearLayout linera3 = (LinearLayout) findViewById(R.id.linera3);
								// The action is chosen from the status label text, not from the
								// stored code. "Open Case" maps to C and "Closed Case" maps to R.
								// Every other label, including "ReOpen Case" from the initial bind
								// and "Reopen Case" after a reopen, maps to C. The dialog text
								// follows that choice.
								btnclosecase.setOnClickListener(new View.OnClickListener() {
			    				  @Override
			    				  public void onClick(final View arg00) {
			    					
			    						     try
			    						     {
			    						     if(Utils.isDeviceOnline(getApplicationContext()))
			    						     {
			    					String[] separated = CaseId.getText().toString().split(":");
					    			strCaseId= separated[1].toString().trim();
			    			    	 String cstatus = CaseStatus.getText().toString();
	
			    	  					  AlertDialog.Builder alertDialog = new AlertDialog.Builder(arg00.getContext());
			    	  					   
			    	  					 String attachemsg = "Close Case";
			    								if(cstatus.equals("Open Case"))
			    								{
			    									attachemsg = "Close Case";
			    									finalStatus = "C";
			    								}
			    								else
			    								{
			    									if(cstatus.equals("Closed Case"))
				    								{
			    									attachemsg = "Reopen Case";
			    									finalStatus = "R";
				    								}
			    									else
			    									{
			    									attachemsg = "Close Case";
			    									finalStatus = "C";
			    									}
			    								}
			    								
			    	  						  alertDialog.setTitle("Case Confirmation");
			    	  						  alertDialog.setMessage("Are you sure you want to " + attachemsg + "?");
			    	  						  alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			    									   public void onClick(DialogInterface dialog, int which) {
			    										 
			    										  String Msg = "";
			    										  // Blocks until the update returns. The status it
			    										  // sends is the finalStatus chosen when the dialog
			    										  // was built.
			    										  String output = GetServiceResponse();
			    										  if(output.contains("success"))
			    						    			  {
			    										if(finalStatus.equals("C"))
			    										{
			    											// After a close the label reads "Closed Case", so
			    											// the next click on this button builds a reopen
			    											// request. The ambulance button and linera3 are
			    											// hidden to match a closed case.
			    											CaseStatus.setText("Closed Case");
			    											btnclosecase.setText("Reopen Case");
			    											  FeedItem item = feedItem.get(position);
															  item.setCaseStatus("C");
			    											Msg = "Closed";
			    											llambulance.setVisibility(View.GONE);
			    											linera3.setVisibility(View.GONE);
			    										}
			    										else {
			    											if(finalStatus.equals("R"))
			    											{
			    												// The label "Reopen Case" matches neither "Open
			    												// Case" nor "Closed Case", so the next click builds
			    												// a close request.
			    												CaseStatus.setText("Reopen Case");
			    												btnclosecase.setText("Close Case");
			    												 FeedItem item = feedItem.get(position);
																  // Only the in-memory row is updated. Nothing is
																  // fetched again.
																  item.setCaseStatus("R");
				    											Msg = "ReOpened";
				    											llambulance.setVisibility(View.VISIBLE);
			    											}
			    										}
			    										  Toast.makeText(NotificationCase.this, "Case " + Msg + " successfully !!!",Toast.LENGTH_SHORT).show();
			    						    			  }
			    						    			  else
			    						    			  {
			    						    				  // A failed response that contains "unknown" is
			    						    				  // treated as a permission refusal. Any other failure
			    						    				  // gets the generic message.
			    						    				  if(output.contains("unknown"))
			    						    				  {
			    						    					  Toast.makeText(NotificationCase.this, "You are not authorized to close this case." ,Toast.LENGTH_LONG).show();
			    						    				  	  }
			    						    				  else
			    						    				  {
			    						    					  Toast.makeText(NotificationCase.this, "Some error occurred, Please try again." ,Toast.LENGTH_LONG).show();
			    						    				  }
			    						    			  }
			    									   }
			    								  });
			    	  						  alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			    									   public void onClick(DialogInterface dialog, int which) {
			    									   dialog.cancel();
			    								  }
			    								  });
			    	  						  alertDialog.show();
			    					
			    				  }
			    						else {
											  Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				    					}
			    						     }
			    						     catch(Exception ex)
			    						     {
			    						    	 Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			    						     }
									       
								  }
								});
								
								// Requires the GPS provider specifically. If it is off, the user
								// is offered the location settings. Otherwise AmbulanceLocationMap
								// opens with the case coordinates parsed to doubles and the case
								// id. Lat or Long text that is not a number throws
								// NumberFormatException, which is reported by the inner catch.
								llambulance.setOnClickListener(new View.OnClickListener() {
			    				  @Override
			    				  public void onClick(final View arg00) {
			    					
			    						     try
			    						     {
			    						     if(Utils.isDeviceOnline(getApplicationContext()))
			    						     {
			    						    	 try
			    						    	 {
			    						    		 final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
			    						    		    if ( !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
			    						    		    	showGPSDisabledAlertToUser();
			    						    		    }
			    						    		    else
			    						    		    {
			    						    		    	 FeedItem item = feedItem.get(position);
										
			    						    		    	
			    						    		    	int cid = item.getCaseId();
			    						    		    	double latitude = Double.parseDouble (item.getLat());
			    						    		    	double longitude = Double.parseDouble (item.getLong());
			    						    		    	Intent launchactivity = new Intent(arg00.getContext(),AmbulanceLocationMap.class);
															launchactivity.putExtra("CaseLatitude",latitude);
															launchactivity.putExtra("CaseLongitude",longitude);
															launchactivity.putExtra("CaseId",cid);
															
															arg00.getContext().startActivity(launchactivity);
			    						    		    }
			    						    	 }
			    						    	 catch(Exception ex)
			    						    	 {
			    						    		 Toast.makeText(NotificationCase.this, "Error:- Ambulance Click", Toast.LENGTH_SHORT).show();
			    						    	 }
			    							   
				    					}
			    						else {
											  Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
				    					}
			    						     }
			    						     catch(Exception ex)
			    						     {
			    						    	 Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			    						     }
									       
								  }
								});
								// Feed image click event
								feedImageView.setOnClickListener(new View.OnClickListener() {
				    				  @Override
				    				  public void onClick(final View arg00) {
				    					
				    						     try
				    						     {
				    						    		FeedItem item = feedItem.get(position);
				    						    		
				    						    		String ImageURl = item.getCasePicture();
				    						    		final Dialog nagDialog = new Dialog(arg00.getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				    						            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    						            nagDialog.setContentView(R.layout.preview_image);
				    						            Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
				    						            ImageView view = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);
				    						            
				    						            TextView txtcaselocation = (TextView) nagDialog.findViewById(R.id.txtcaselocation);
				    						            TextView txtxcaselandmark = (TextView) nagDialog.findViewById(R.id.txtcaselandmark);
				    						            TextView txtcasedesc = (TextView) nagDialog.findViewById(R.id.txtcasedesc);
				    						            txtcaselocation.setText(item.getFullLocation());
				    						            txtxcaselandmark.setText("Landmark : " + item.getLandmark());
				    						            txtcasedesc.setText(item.getDescription());
				    						            
				    						            new DownloadImageTask((ImageView) nagDialog.findViewById(R.id.iv_preview_image))
		            									.execute(ImageURl);
				    						            
				    						            btnClose.setOnClickListener(new View.OnClickListener() {       
				    						                @Override
				    						                public void onClick(View v) {
				    						                    nagDialog.dismiss();
				    						                   
				    						                }
				    						            });
				    						            nagDialog.show();
				    						     	
				    						     }
				    						     catch(Exception ex)
				    						     {
				    						    	 Utils.showToast(arg00.getContext(), NotificationCase.this.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
				    						     }
				    						     
				    					
										       
									  }
									});
							
							
							// From here on the row at position is bound to the views found above.
							FeedItem item = feedItem.get(position); 
							
							final TableLayout tbllayout = (TableLayout) findViewById(R.id.tbllayout);
							final RelativeLayout relatveimage = (RelativeLayout) findViewById(R.id.relatveimage);
							
							// Boxed Boolean, unboxed by the if test below.
							Boolean isAmbulanceCase = item.getIsAmbulaceCase();
							int AmbulanceResponseCode = item.getResponseCode();
							
							
							name.setText(item.getUserName());
							txtlocation.setText(item.getLocation());
							btntags.setText(item.getTags() + " Tags");
							btnkm.setText(item.getKm() + " Km");
							btncomments.setText(item.getComments() + " Comments");
							
							int cid = item.getCaseId();
							String CaseSts = item.getCaseStatus();
							CaseId.setText("Case Id : " + String.valueOf(cid));
							// "O" and "R" are both open states. The response code then decides
							// between the ambulance button and linera3. Code 1 shows linera3 only,
							// codes 2 and 3 show the ambulance button only, code 4 shows neither,
							// and any other code keeps the button visible with linera3 hidden.
							if(CaseSts.equals("O") || CaseSts.equals("R") )
							{
								if(CaseSts.equals("R"))
								{
									CaseSts = "ReOpen Case";
								}
								else
								{
									CaseSts = "Open Case";
								}
								llambulance.setVisibility(View.VISIBLE); // show/hide ambulance button
								linera3.setVisibility(View.GONE);
								// hide show ambulance button according to ambulance code coming from the service
								if(AmbulanceResponseCode == 1)
		        				{
		        					// Ambulance on the way
		        					llambulance.setVisibility(View.GONE);
		        					linera3.setVisibility(View.VISIBLE);
		        				}
		        				else if(AmbulanceResponseCode == 2)// Case Ignored so show the request send button
		        				{
		        					llambulance.setVisibility(View.VISIBLE);
		        					linera3.setVisibility(View.GONE);
		        				}
		        				else if(AmbulanceResponseCode == 3)// Ambulance Request sent and show cancel button 
		        				{
		        					llambulance.setVisibility(View.VISIBLE);
		        					linera3.setVisibility(View.GONE);
		        				}
	        					else if(AmbulanceResponseCode == 4)// Show Nothing
		        				{
	        						llambulance.setVisibility(View.GONE);
	        						linera3.setVisibility(View.GONE);
		        				}
							}
							else
							{
								// Only "C" is renamed. Any other status code is shown as raw text,
								// and the ambulance button keeps its earlier visibility.
								if(CaseSts.equals("C"))
								{
									CaseSts = "Closed Case";
									llambulance.setVisibility(View.GONE);
									linera3.setVisibility(View.GONE);
								}
								
							}
							
							// Case is of Ambulance or not
							if(isAmbulanceCase)
							{
								linearmaincaseLayout.setBackgroundColor(Color.parseColor("#ffe9eb"));
								tbllayout.setVisibility(View.GONE);
								llambulance.setVisibility(View.GONE);
								feedImageView.setVisibility(View.GONE);
								relatveimage.setVisibility(View.GONE);
							}
							else
							{
								linearmaincaseLayout.setBackgroundColor(Color.parseColor("#ffffff"));
								tbllayout.setVisibility(View.VISIBLE);
								llambulance.setVisibility(View.VISIBLE);
								feedImageView.setVisibility(View.VISIBLE);
								relatveimage.setVisibility(View.VISIBLE);
							}
							// Hides the button again after the override above. For example, a
							// non-ambulance "O" case with code 1 has the button hidden, then
							// shown, then finally hidden here.
							if(AmbulanceResponseCode == 1 || AmbulanceResponseCode == 4 || CaseSts.equals("Closed Case"))
							{
								llambulance.setVisibility(View.GONE);
								
							}
							CaseStatus.setText(CaseSts);
							// The button label uses the same mapping as the click handler: "Closed
							// Case" offers reopen, and every other label offers close.
							String BtnCaseStatus = "";
							if(CaseSts.equals("Open Case"))
							{
								BtnCaseStatus = "Close Case";
							}
							else if(CaseSts.equals("Closed Case"))
							{
								BtnCaseStatus = "Reopen Case";
							}
							else
							{
								BtnCaseStatus = "Close Case";
							}
							btnclosecase.setText(BtnCaseStatus);
							timestamp.setText(item.getTimestamp());

							    // Show the description only when there is one
								if (!TextUtils.isEmpty(item.getDescription())) {
									statusMsg.setText(item.getDescription());
									statusMsg.setVisibility(View.VISIBLE);
								} else {
									// Hide the status text view
									statusMsg.setVisibility(View.GONE);
								}

								// user profile pic
								
								setRoundedImage(item.getprofilepic(),profilePic);
								
								// Feed image
								AppController.getInstance().getImageLoader();
								com.android.volley.toolbox.ImageLoader  imageLoader1 = AppController.getInstance().getImageLoader();
								
								
								// parseJsonFeed stores null when FullCasePicturePath is JSON null,
								// and only that case hides the image. An empty string still goes
								// to the loader.
								if (item.getCasePicture() != null) {
									feedImageView.setImageUrl(item.getCasePicture(), imageLoader1);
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
								// Ambulance on the way click event
								TextView btnAmbOnWay  =  (TextView) findViewById (R.id.txtambulacetext);
	        					// Opens AmbulanceCurrentPosition with the case coordinates and id.
	        					// It is guarded only by the online check, with no try block.
	        					btnAmbOnWay.setOnClickListener(new View.OnClickListener() {
	        						@Override
	    				  public void onClick(View arg00) {
	    					
	    						     if(Utils.isDeviceOnline(getApplicationContext()))
	    						     {
	    						    	 Utils.ShowProgressBar(NotificationCase.this);
	    						    	 FeedItem item = feedItem.get(position);
	    						    		
	    						    		int cid = item.getCaseId();
	    						    		double latitude = Double.parseDouble (item.getLat());
	    						    		double longitude = Double.parseDouble (item.getLong());
	    						    		Intent launchactivity = new Intent(arg00.getContext(),AmbulanceCurrentPosition.class);
													launchactivity.putExtra("CaseLatitude",latitude);
													launchactivity.putExtra("CaseLongitude",longitude);
													launchactivity.putExtra("CaseId",cid);
													
													arg00.getContext().startActivity(launchactivity);
	    							   
	    					}
	    						else {
	    		    					 Toast.makeText(NotificationCase.this.getApplicationContext(),NotificationCase.this.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
	    		    				}
	    						     
								  }
								});
		           	     }
							

			}
			
			
	}
	/**
	 * Up and Home finish the screen. True is returned for every item, so each selection counts as
	 * handled.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		final int itemId = item.getItemId();
    	switch (itemId) {
    	case android.R.id.home:
    		finish();
                		break;
              
    	}

    return true;
	}
	
	/**
	 * Reuses the registrationnext menu and both disables and hides five of its items, so they
	 * never show on this screen.
	 */
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.registrationnext, menu);
        menu.findItem(R.id.action_search).setEnabled(false);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.actbtn_done).setVisible(false);
		menu.findItem(R.id.actbtn_done).setEnabled(false);
		menu.findItem(R.id.actbtn_edit).setVisible(false);
		menu.findItem(R.id.actbtn_edit).setEnabled(false);
		menu.findItem(R.id.imgcreatefeed).setEnabled(false);
	 	menu.findItem(R.id.imgcreatefeed).setVisible(false);
		menu.findItem(R.id.imgnotification).setEnabled(false);
		menu.findItem(R.id.imgnotification).setVisible(false);
        return true;
    }

	
	
	/**
	 * The case id is sent as the keyword, with two empty strings for the other search fields.
	 * Coordinates go as Double.toString text, so 12.5 becomes "12.5", and 0.0 is sent when no fix
	 * was taken. The call returns the raw response.
	 */
	private String GetFeedsMethod()
	{
		WebserviceCall WC = new WebserviceCall();
	    String keyword = strCaseId;
		return WC.GetSearchNewsFeed_ForNotification(SecureToken,"","",keyword,Double.toString(latitude),Double.toString(longitude));
		
	}
	
	/**
	 * Assigns a new list before the loop, so a JSONException from a missing key or a wrong type
	 * keeps the rows added so far, shows the error toast and does not rethrow. Every key is read
	 * with a getter that throws, except FullCasePicturePath, which may be JSON null.
	 */
	private void parseJsonFeed(String output) {
		 try {
       
         JSONArray feedArray = new JSONObject(output).getJSONArray("Table");
         feedItem = new ArrayList<FeedItem>();
			for (int i = 0; i < feedArray.length(); i++) {
			    JSONObject feedObj = (JSONObject) feedArray.get(i);
			    		FeedItem item = new FeedItem();
			    		
			    		 item.setCaseId(feedObj.getInt("CaseID"));
			    		 item.setTotalPage(feedObj.getInt("TotalRows"));
						 item.setUserName(feedObj.getString("Name"));
						 // Keeps JSON null as Java null so the binding code can hide the feed
						 // image.
						 item.setCasePicture(feedObj.isNull("FullCasePicturePath") ? null : feedObj
								.getString("FullCasePicturePath"));
						item.setDescription(feedObj.getString("Description"));
						item.setprofilepic(feedObj.getString("FullProfilePicPath"));
						item.setTimestamp(feedObj.getString("CreatedOn"));
						item.setCaseStatus(feedObj.getString("CaseStatus"));
						item.setIsAmbulaceCase(feedObj.getBoolean("IsAmbulanceCase"));
						item.setResponseCode(feedObj.getInt("ResponseCode"));
						String KmVal = feedObj.getString("Km");
						item.setKm(KmVal);
						item.setComments(feedObj.getString("CommentsCount"));
						item.setTags(feedObj.getString("Tags"));
						item.setlocation(feedObj.getString("Location"));
						item.setLandmark(feedObj.getString("landmark"));
						item.setFullLocation(feedObj.getString("fulllocation"));
						item.setLat(feedObj.getString("Lat"));
						item.setLong(feedObj.getString("Long"));
					
						feedItem.add(item);
			}
			
      } catch (JSONException e) {
    	  Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
      e.printStackTrace();
      }
	}
	
	/**
	 * Non-admins lose the delete icon. For admins, visibility is left as the layout defines it.
	 */
	private void CheckisAdmin()
	{
		//if the current logged in user is admin then show the delete image button
		ImageView imgdeletecase = (ImageView) findViewById(R.id.imgdeletecase);
		if(!isAdmin)
		{
			imgdeletecase.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dialog cannot be cancelled by back or an outside touch. It closes through "Enable GPS",
	 * which opens the system location settings, or through "Cancel".
	 */
	public void showGPSDisabledAlertToUser()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
	    .setCancelable(false)
	    .setPositiveButton("Enable GPS",
	        new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            Intent callGPSSettingIntent = new Intent(
	                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                startActivity(callGPSSettingIntent);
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
	 * Rebuilt on every setRoundedImage call. The field only keeps the most recent options.
	 */
	DisplayImageOptions options;
	/**
	 * Falls back to the usericon drawable for an empty URI or a failed load. Results are cached in
	 * memory and on disk, and RGB_565 uses two bytes per pixel. Any exception is printed and does
	 * not reach the caller.
	 */
	private void setRoundedImage(String strProfilePic,ImageView profile_image)
	{
		try
		{
		
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.usericon)
			.showImageOnFail(R.drawable.usericon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(strProfilePic, profile_image,options);
			
			
		}
		
		catch (Exception ex) 
 		{
			 ex.printStackTrace();
 		}
	}
	
	/**
	 * Sends the token, strCaseId and finalStatus together, so callers must set both fields first.
	 * It returns the raw response text, which callers test by substring.
	 */
	public String GetServiceResponse()
	{
		WebserviceCall WC = new WebserviceCall();
	    return WC.UpdateCaseStatus(SecureToken,strCaseId,finalStatus);
	        
	 }
	/**
	 * Re-reads the three counts from the shared row, so changes made to that item while another
	 * screen was on top appear here.
	 */
	@Override 
	public void onResume()
	{
		super.onResume();
		// Without a location fix nothing was loaded (onCreate only showed its alert).
		if (btntags == null) return;
		btntags.setText(feedItem.get(position).getTags() + " Tags");
		btnkm.setText(feedItem.get(position).getKm() + " Km");
		btncomments.setText(feedItem.get(position).getComments() + " Comments");
	}
	
	/**
	 * Downloads one image on a background thread and sets it on the given view when done. Only
	 * urls[0] is used.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		  ImageView bmImage;

		  public DownloadImageTask(ImageView bmImage) {
		      this.bmImage = bmImage;
		  }

		  protected void onPreExecute() {
	            super.onPreExecute();
	        }
		  
		  /**
		   * Any failure to open, read or decode the stream is logged, and null is returned.
		   * BitmapFactory.decodeStream also returns null for data it cannot decode.
		   */
		  protected Bitmap doInBackground(String... urls) {
		      String urldisplay = urls[0];
		      Bitmap mIcon11 = null;
		      try {
		        InputStream in = new URL(urldisplay).openStream();
		        mIcon11 = BitmapFactory.decodeStream(in);
		        in.close();
		      } catch (Exception e) {
		    	  Log.e("Error", String.valueOf(e.getMessage()));
		          e.printStackTrace();
		      }
		      return mIcon11;
		  }

		  @Override
	        protected void onPostExecute(Bitmap result) {
	            super.onPostExecute(result);
	            bmImage.setImageBitmap(result);
	        }
	  }
}
