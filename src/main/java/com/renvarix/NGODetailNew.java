/*
 * Fills a detail screen for one NGO from string values in preferences: name, address, state,
 * distance, rating, phone numbers, coordinates, image URL and a set of service flags. onCreate
 * binds the views, wires the dial, back and directions buttons, and lays out the service icons
 * through bindHorizontalScrollview. It then starts GetImageFromUrl to fetch the picture off the
 * main thread. ShowRatingDialog sends a rating with the token from the "UserDetails" preferences
 * and shows the returned value on the bar. All setup steps sit in one try, so a failure part way
 * leaves the later views unset.
 */
package com.renvarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one NGO's details, all read from the "NGOItemPref" preferences, which onDestroy clears
 * when the page is left.
 */
public class NGODetailNew extends Activity {
	/**
	 * Thirteen fixed icon slots that bindHorizontalScrollview fills in order; slots past the
	 * number of active services keep their layout state.
	 */
	private ImageView service1, service2, service3, service4, service5, service6,
			service7, service8, service9, service10, service11,service12,service13;
	/**
	 * Coordinates kept as strings and passed unchanged to DirectionMap; onCreate replaces the "0"
	 * defaults with the stored values.
	 */
	String lat = "0", lng = "0";
	TextView Name, Address, rating, State, Distance, txtPhone1,txtPhone2,txtRateUs,txtSlash;
	RatingBar ratingBar;
	SharedPreferences pref, tokenPref;
	ImageView ngoImage;
	View v;
	SimpleAdapter adapter;
	/**
	 * Held so onDestroy can cancel a download still running.
	 */
	GetImageFromUrl objGetImageFromUrl;
	int height, width;
	Button btnCallNow, btnGetDirection,btnBack;
	float ratingval;
	public static List<RowItem> mylist = new ArrayList<RowItem>();
	/**
	 * Shared image loader singleton, set up at the end of onCreate.
	 */
	public com.nostra13.universalimageloader.core.ImageLoader imageLoaderUniversal
			= com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions are logged before
		// the platform's handler gets them.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
				Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
			}
		});
		setContentView(R.layout.activity_ngo_detail_new);
		
		txtRateUs = (TextView)findViewById(R.id.text_rate_us);
		txtRateUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowRatingDialog();
			}
		});
		
		try {
			pref = getSharedPreferences("NGOItemPref", Context.MODE_PRIVATE);
			tokenPref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);

			final String ngoID = pref.getString("ID", "");
		

			Name = (TextView) findViewById(R.id.name);
			txtPhone1 = (TextView) findViewById(R.id.phone_number1);
			txtSlash =(TextView)findViewById(R.id.txt_slash);
			txtPhone2 = (TextView) findViewById(R.id.phone_number2);
			btnCallNow = (Button) findViewById(R.id.btn_call_now);
			btnGetDirection = (Button) findViewById(R.id.btn_get_direction);
			btnBack = (Button) findViewById(R.id.btn_back);
			
			Address = (TextView) findViewById(R.id.address);
			State = (TextView) findViewById(R.id.state);
			ratingBar = (RatingBar) findViewById(R.id.NGOratingbar);
			Distance = (TextView) findViewById(R.id.textDistance);

			
			// The first number shown is "phoneNumber2"; "phoneNumber3" appears as the second only
			// when it differs.
			txtPhone1.setText(pref.getString("phoneNumber2", ""));
			final String phone3 = pref.getString("phoneNumber3", "");
			
			// Equal values, including both empty, hide the slash and the second number so the same
			// number is not shown twice.
			if(pref.getString("phoneNumber2", "").equals(phone3))
			{
				txtSlash.setVisibility(View.GONE);
				txtPhone2.setVisibility(View.GONE);
			}
			else
			{
				txtSlash.setVisibility(View.VISIBLE);
				txtPhone2.setText(phone3);
				// phone3 is final, so the listener dials the value read here.
				txtPhone2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone3));
						startActivity(intent);
					}
				});
			}
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			
			txtPhone1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// Reads the preference again at click time instead of taking the shown text.
					intent.setData(Uri.parse("tel:" + pref.getString("phoneNumber2", "")));
					startActivity(intent);
				}
			});

			Name.setText(pref.getString("Name", ""));
			// Line breaks become spaces, so "12 Road\nCity" shows as "12 Road City" on one line.
			String strAddress=pref.getString("Address", "").replaceAll("[\n\r]", " ");
			Address.setText(strAddress);
			State.setText(pref.getString("State", ""));
			// An empty or non-numeric value makes parseFloat throw here. Every later step
			// (coordinates, icons, image, buttons) is then skipped, and the catch shows the error
			// toast.
			ratingval=Float.parseFloat(pref.getString("RatingBar", ""));
			Distance.setText(pref.getString("Distance", ""));
			lat = pref.getString("lat", "");
			lng = pref.getString("long", "");

			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			// Layer 2 is the filled-star layer; SRC_ATOP keeps the star shapes and paints them
			// amber.
			stars.getDrawable(2).setColorFilter(Color.rgb(247, 177, 1), PorterDuff.Mode.SRC_ATOP);

			// A rating of 0 leaves the bar at its layout default.
			if (ratingval != 0) {
				ratingBar.setRating(ratingval);
			}

			bindHorizontalScrollview();
			ngoImage = (ImageView) findViewById(R.id.imgView_NGO);
			String userImageUrl = pref.getString("ngoImageUrl", "");
			objGetImageFromUrl = new GetImageFromUrl();
            
			// Only the literal text "null" selects the placeholder here. An empty or bad URL still
			// goes to the task, where new URL throws, downloadImage returns null and onPostExecute
			// sets the same placeholder.
			if (userImageUrl.equals("null")) {
				ngoImage.setBackgroundResource(R.drawable.no_ngo_pic);
			} else {
				objGetImageFromUrl.execute(userImageUrl);
			}
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			ngoImage.getLayoutParams().width = width;
			// The image spans the screen width and takes height / 3.5 in height, e.g. 1920 px tall
			// gives (int) 548.57 = 548 px.
			ngoImage.getLayoutParams().height = (int) (height / 3.5);
			
			// Screen width minus 105 px, e.g. 1080 gives 975.
			Name.setMaxWidth(width-105);

			btnCallNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String phone_number = "";
					// Reloads the preferences at click time into the shared field.
					pref = getSharedPreferences("NGOItemPref", Context.MODE_PRIVATE);
					phone_number = pref.getString("Mobile", "");
					// A "Mobile" value of "null" falls back to "phoneNumber2".
					if (phone_number.equals("null")) {
						phone_number = pref.getString("phoneNumber2", "");
					} else if (phone_number.equals("null")) {
						phone_number = pref.getString("phoneNumber3", "");
					}

					// Only the literal "null" counts as no number, and it shows the toast instead
					// of the dialer.
					if (!phone_number.equals("null")) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + phone_number));
						startActivity(callIntent);
					} else {
						Toast.makeText(getApplicationContext(), "No Phone Number", Toast.LENGTH_SHORT).show();
					}
				}
			});

			btnGetDirection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// A null location is taken as GPS being off. The device position is otherwise
					// unused here; DirectionMap gets only the NGO's coordinates.
					Location loc = Utils.GetLatitudeLongitude(getApplicationContext());
					if (loc == null) {
						Toast.makeText(getApplicationContext(),
								"Please Enable the GPS",Toast.LENGTH_SHORT).show();
					} else {
						// Show Progressbar while the new activity is open
						Utils.ShowProgressBar(NGODetailNew.this);
						Intent i = new Intent(getApplicationContext(),DirectionMap.class);
						i.putExtra("latitude", lat);
						i.putExtra("longitude", lng);
						startActivity(i);
					}
				}
			});

		} catch (Exception ex) {
			Utils.showToast(NGODetailNew.this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			ex.toString();
			
		}
		// Runs after the try whether or not setup failed.
		Utils.EndProgressBar();//close progess dialog
		
        // Sets up the shared image loader with its default configuration for this context.
        imageLoaderUniversal.init(ImageLoaderConfiguration.createDefault(this));
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Builds an ordered list of icon resources, one for each service flag that parses as true,
	 * then shows them in slots service1 onward. Boolean.parseBoolean is true only for "true" in
	 * any letter case, so an empty, missing or other value leaves the service out. For example,
	 * only blood bank and vet set to true gives [blood_bank, vet] in service1 and service2.
	 */
	private void bindHorizontalScrollview() {
		   ArrayList<Integer>myImageList=new ArrayList<Integer>();
		   myImageList.clear();
		   LinearLayout linearLayout2= (LinearLayout) findViewById(R.id.linear_layout2);
		   service1   =    (ImageView)findViewById(R.id.service1);
		   service2   =    (ImageView)findViewById(R.id.service2);
		   service3   =    (ImageView)findViewById(R.id.service3);
		   service4   =    (ImageView)findViewById(R.id.service4);
		   service5   =    (ImageView)findViewById(R.id.service5);
		   service6   =    (ImageView)findViewById(R.id.service6);
		   service7   =    (ImageView)findViewById(R.id.service7);
		   service8   =    (ImageView)findViewById(R.id.service8);
		   service9   =    (ImageView)findViewById(R.id.service9);
		   service10  =    (ImageView)findViewById(R.id.service10);
		   service11  =    (ImageView)findViewById(R.id.service11);
		   service12  =    (ImageView)findViewById(R.id.service12);
		   service13  =    (ImageView)findViewById(R.id.service13);
		   
		   // The order of these checks sets the order of icons on screen; reordering them moves
		   // icons between slots.
		   if(Boolean.parseBoolean(pref.getString("HasAnimalTransportService", ""))
		       && !TextUtils.isEmpty(pref.getString("HasAnimalTransportService", ""))
		       && pref.getString("HasAnimalTransportService", "")!= null)
		       myImageList.add(R.drawable.animal_transport);//.. animal transportation

		   if(Boolean.parseBoolean(pref.getString("HasBloodBank","")) 
			   && !TextUtils.isEmpty(pref.getString("HasBloodBank", ""))  
				   && pref.getString("HasBloodBank", "")!= null)
			   myImageList.add(R.drawable.blood_bank); // .. blood bank

		   if(Boolean.parseBoolean(pref.getString("HasBoarding","")) 
			   && !TextUtils.isEmpty(pref.getString("HasBoarding", ""))
				&& pref.getString("HasBoarding", "")!= null)
			   myImageList.add(R.drawable.boarding); // .. boarding
		   
		   if(Boolean.parseBoolean(pref.getString("HasCatcher","")) 
			  && !TextUtils.isEmpty(pref.getString("HasCatcher", ""))
		       && pref.getString("HasCatcher", "")!= null)
              myImageList.add(R.drawable.catcher); // .. catcher
		   
		   if(Boolean.parseBoolean(pref.getString("HasElectrical_Crematorium","")) 
			  && !TextUtils.isEmpty(pref.getString("HasElectrical_Crematorium", "")) 
			      && pref.getString("HasElectrical_Crematorium", "")!= null)
              myImageList.add(R.drawable.electrical_crematorium); // .. electrical crematorium

		   if(Boolean.parseBoolean(pref.getString("HasOTFacilities","")) 
			  && !TextUtils.isEmpty(pref.getString("HasOTFacilities", "")) 
			     && pref.getString("HasOTFacilities", "")!= null)
              myImageList.add(R.drawable.operation_theatre); // .. Operation thearter
		   
		   if(Boolean.parseBoolean(pref.getString("HasPathology","")) 
			  && !TextUtils.isEmpty(pref.getString("HasPathology", ""))
			      && pref.getString("HasPathology", "")!= null)
              myImageList.add(R.drawable.pathology); // .. pathology

		   if(Boolean.parseBoolean(pref.getString("HasShelter","")) 
			&& !TextUtils.isEmpty(pref.getString("HasShelter", ""))
		    	&& pref.getString("HasShelter", "")!= null)
              myImageList.add(R.drawable.shelter); // .. shelter

		   if(Boolean.parseBoolean(pref.getString("HasSterilizationFacility","")) 
			&& !TextUtils.isEmpty(pref.getString("HasSterilizationFacility", ""))
		    	&& pref.getString("HasSterilizationFacility", "")!= null)
              myImageList.add(R.drawable.abc); // .. sterlisation

		   if(Boolean.parseBoolean(pref.getString("HasUltraSound","")) 
			 && !TextUtils.isEmpty(pref.getString("HasUltraSound", ""))
		    	 && pref.getString("HasUltraSound", "")!= null )
              myImageList.add(R.drawable.ecg); // .. ultrasound
		   
		   if(Boolean.parseBoolean(pref.getString("HasVaccination","")) 
			 && !TextUtils.isEmpty(pref.getString("HasVaccination", ""))
	    	    && pref.getString("HasVaccination", "")!= null)
              myImageList.add(R.drawable.vaccination); // .. vaccination
		   
		   if(Boolean.parseBoolean(pref.getString("HasVetDoctor","")) 
			 && !TextUtils.isEmpty(pref.getString("HasVetDoctor", ""))
		        && pref.getString("HasVetDoctor", "")!= null)
              myImageList.add(R.drawable.vet); // .. vet
		   
		   if(Boolean.parseBoolean(pref.getString("HasXRay","")) 
			 && !TextUtils.isEmpty(pref.getString("HasXRay", ""))
		    	 && pref.getString("HasXRay", "")!= null)
              myImageList.add(R.drawable.xray); // .. xray
		   

           // linear_layout2 shows only for more than seven icons: eight make it visible, and seven
           // or fewer hide it.
           if(myImageList.size()>7)
         	  linearLayout2.setVisibility(View.VISIBLE);
           else
        	   linearLayout2.setVisibility(View.GONE);
           
		   // Index i fills slot i + 1. The list holds at most thirteen entries, one per flag, so
		   // every index has a case.
		   for(int i=0;i<myImageList.size();i++){
		   switch(i){
		   case 0: service1.setVisibility(View.VISIBLE);
		           service1.setImageResource(myImageList.get(0));
		           break;
		   case 1: service2.setVisibility(View.VISIBLE);
		           service2.setImageResource(myImageList.get(1));
		           break;
		   case 2: service3.setVisibility(View.VISIBLE);
		           service3.setImageResource(myImageList.get(2));
		           break;
		   case 3: service4.setVisibility(View.VISIBLE);
		           service4.setImageResource(myImageList.get(3));
		           break;
	       case 4: service5.setVisibility(View.VISIBLE);
	               service5.setImageResource(myImageList.get(4));
	               break;
	       case 5: service6.setVisibility(View.VISIBLE);
	               service6.setImageResource(myImageList.get(5));
	               break;
	       case 6: service7.setVisibility(View.VISIBLE);
	               service7.setImageResource(myImageList.get(6));
	               break;
	       case 7: service8.setVisibility(View.VISIBLE);
	               service8.setImageResource(myImageList.get(7));
	               break;
	       case 8: service9.setVisibility(View.VISIBLE);
	               service9.setImageResource(myImageList.get(8));
	               break;
	       case 9: service10.setVisibility(View.VISIBLE);
	               service10.setImageResource(myImageList.get(9));
	               break;
	       case 10: service11.setVisibility(View.VISIBLE);
            	            service11.setImageResource(myImageList.get(10));
            	            break;
	       case 11: service12.setVisibility(View.VISIBLE);
            	            service12.setImageResource(myImageList.get(11));
            	            break;
	       case 12: service13.setVisibility(View.VISIBLE);
            	   			service13.setImageResource(myImageList.get(12));
            	   			break;                        	            
	 
		   }
	      }
	      
	      
	      }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Opens a dialog seeded with the user's stored rating. OK posts the chosen rating for the NGO,
	 * and a usable reply is parsed as the new value for the main bar. A reply containing "error",
	 * or one that is "null" or empty after trimming, is shown as a toast instead.
	 */
	public void ShowRatingDialog() {
		final Dialog dialog = new Dialog(NGODetailNew.this,R.style.LoginDialogNoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		
		// for adjusting title bar
		final int titleId = dialog.getContext().getResources().getIdentifier("title", "id", "android");
		final View title = dialog.findViewById(titleId);
		if (title != null) {
			// Fixed 100 px height.
			title.getLayoutParams().height = 100;
		}

		try {
			final RatingBar dialogRatingBar = (RatingBar) dialog.findViewById(R.id.dialogratingBar1);
			// An empty or non-numeric "UserRating" throws here, so the dialog is never shown and
			// the catch shows the error toast.
			float rating = Float.parseFloat(pref.getString("UserRating", ""));
			dialogRatingBar.setRating(rating);

			LayerDrawable stars = (LayerDrawable) dialogRatingBar.getProgressDrawable();
			stars.getDrawable(2).setColorFilter(Color.rgb(247, 177, 1), PorterDuff.Mode.SRC_ATOP);

			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String NGOID = pref.getString("ID", "");
					String token = tokenPref.getString("token", "");

					WebserviceCall WC = new WebserviceCall();
					// getRating gives a float, so the value sent looks like "3.5" or "4.0".
					String rate = Float.toString(dialogRatingBar.getRating());
					String str = WC.PostNgoRating(token, NGOID, rate);

					if (str.trim().toLowerCase().contains("error") || str.trim().toLowerCase().equals("null")
							|| str.trim().toLowerCase().equals("")) {
						Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG).show();
					} else {
						String PostRating = str.trim().toString();
						// Looks the bar up again; the null check below skips the update when the
						// view is not found.
						ratingBar = (RatingBar) findViewById(R.id.NGOratingbar);

						if (ratingBar != null) {
							ratingBar.setRating(Float.parseFloat(PostRating));
						}
					}
					// Dismissed in both branches once the reply is handled.
					dialog.dismiss();
				}
			});

			dialog.show();

		} catch (Exception ex) {

			Utils.showToast(NGODetailNew.this, getString(R.string.str_errmsg),
							Toast.LENGTH_SHORT);
			ex.toString();
			// Also dismisses when the failure came after the dialog was built.
			dialog.dismiss();
		}
	}
	
	/**
	 * Downloads one bitmap off the main thread and shows it in ngoImage, or shows the placeholder
	 * when nothing decodes.
	 */
	public class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... url) {
			Bitmap bitmap = null;
			// With several URLs, each is fetched in turn and only the last result is kept;
			// onCreate passes one.
			for (String webUrl : url) {
				bitmap = downloadImage(webUrl);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, so it can update the view.
			if (result != null) {
				ngoImage.setImageBitmap(result);
			} else // sets the image place holder
				ngoImage.setBackgroundResource(R.drawable.no_ngo_pic);
		}

		/**
		 * A stream that is not a valid image makes decodeStream return null, which leads to the
		 * placeholder. A failed connection has the same outcome.
		 */
		private Bitmap downloadImage(String url) {
			Bitmap bitmap = null;
			InputStream stream = null;
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();

			try {
				stream = getHttpConnection(url);
				if (stream != null) {
					bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
					stream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Returns the body stream only for a 200 response; any other code, or a failure while
		 * connecting, gives null. new URL and openConnection sit outside the try, so their
		 * IOException goes to downloadImage's catch.
		 */
		private InputStream getHttpConnection(String urlString) throws IOException {
			InputStream stream = null;
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();

			try {
				// The cast fails for non-HTTP schemes; that ClassCastException is caught below and
				// null is returned.
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();

				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpConnection.getInputStream();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return stream;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing wipes every value for the displayed NGO, including "ID" and the service flags,
		// so the next screen that reads "NGOItemPref" finds it empty unless it is written again.
		// They stay when the page is only destroyed to be made again (e.g. turned), as it reads them.
		if (isFinishing()) {
			pref.edit().clear().commit();
		}
		if (objGetImageFromUrl != null) {
			// Once cancelled, the AsyncTask calls onCancelled instead of onPostExecute, so
			// ngoImage is not touched after the screen is gone.
			objGetImageFromUrl.cancel(true);
		}
		super.onDestroy();
	}	

}
