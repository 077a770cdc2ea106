/*
 * Lets the user confirm where an ambulance is needed, then either hands that location to
 * AmbulanceLocationMap or first posts it as a case. onCreate fills the location field through
 * setValues, either from extras sent by the map screen (CallFrom "MAPS") or from the device
 * position reverse-geocoded by getLocAddress. Tapping the field checks GPS and connectivity before
 * opening the map picker. Continue forwards the shown text and CaseLat/CaseLong with CaseId 0.
 * launchRingDialog and Register call WebserviceCall.CreateCase and forward the returned case id,
 * launchRingDialog doing so off the main thread.
 */
package com.renvarix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AmbulanceMenuPopup extends FragmentActivity {

	/**
	 * Static, so its value is shared by every instance and outlives the activity; setValues
	 * overwrites it from the launching intent on each create and falls back to "MENU" when the
	 * extra is missing.
	 */
	public static String CallFrom = "MENU";
	String SecureToken;
	public String strCasePicture, Description;
	public double PicLat = 0.0;
	public double PicLong = 0.0;
	/**
	 * Coordinates sent to the next screen and to CreateCase; they stay 0.0 when no location could
	 * be found.
	 */
	public double CaseLat = 0.0;
	public double CaseLong = 0.0;
	public static LatLng locFrmMap=null;

	/**
	 * Set by the posting methods from the CreateCase reply; because it is a field, a call that
	 * throws leaves the previous value in place.
	 */
	public boolean isPosted = false;

	public static String locfromMarker=null;
	private TextView etAmbLocation = null;
	public String CaseLocation = "";
	/**
	 * Filled from the number after "~" in a successful reply; it is parsed as an int and cast back
	 * to int when forwarded.
	 */
	public long CaseId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default handler, so an uncaught exception on any thread is
		// logged, under a tag built from a stack frame, and handed on to the platform's
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

	        @Override
	        public void uncaughtException(Thread paramThread, Throwable paramThrowable) {

	            Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
	            AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
	        }
	    });
		
		setContentView(R.layout.ambulance_menu_popup);	
		setValues();
		// Scales the location1 drawable to a tenth of its intrinsic size before placing it left of
		// the text, e.g. a 200x100 image gets 20x10 bounds.
		Drawable drawable = getResources().getDrawable(R.drawable.location1);
		drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*0.1), (int)(drawable.getIntrinsicHeight()*0.1));
		ScaleDrawable sd = new ScaleDrawable(drawable, Gravity.NO_GRAVITY, 1.0f, 1.0f);
		etAmbLocation.setCompoundDrawables(sd.getDrawable(), null, null, null);
			


		final LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		etAmbLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					 // With GPS off the enable-GPS prompt appears; otherwise the map picker opens
					 // only when Utils reports the device online, and a no-internet toast appears
					 // if not.
					 if ( !locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
						 showGPSDisabledAlertToUser();
				    }
					
					else{
						if (Utils.isDeviceOnline(getApplicationContext())) 
						{	CallMap();			}
						else
						{   Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();     }
					}	
				}
				catch (Exception e)
				{
					Utils.showToast(v.getContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
				}

			}
		});
	}

	private void setValues()
	{
		try
		{
			SharedPreferences sharedpreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
			SecureToken = sharedpreferences.getString("token", "");
			Intent CallingINtent = getIntent();

			try {
				CallFrom = CallingINtent.getStringExtra("CallFrom");

				if (CallFrom == null) {
					CallFrom = "MENU";
				}

			} catch (Exception e) {
				CallFrom = "MENU";
			}

			// From the map screen the coordinates and address arrive as extras, with 0.0 for
			// missing coordinates; any other caller uses the device's current position instead.
			if (CallFrom.equals("MAPS")) {
				CaseLat = CallingINtent.getDoubleExtra("UserLat", 0.0);
				CaseLong = CallingINtent.getDoubleExtra("UserLong", 0.0);
				CaseLocation = CallingINtent.getStringExtra("CaseLocation");
				etAmbLocation = (TextView) findViewById(R.id.etAmbLocation);
				etAmbLocation.setText(CaseLocation);
			} else {
				Location loc =Utils. GetLatitudeLongitude(getApplicationContext());
				// With no position the field text is not set and CaseLat/CaseLong keep their 0.0
				// defaults, so Continue would forward 0.0, 0.0.
				if (loc == null) {
					etAmbLocation = (TextView) findViewById(R.id.etAmbLocation);
					Utils.showAlert(AmbulanceMenuPopup.this, "ResQ Rangers",
							"Turn on GPS or network and then try Again");
				}

				else {
					CaseLat = loc.getLatitude();
					CaseLong = loc.getLongitude();
					LatLng Alatlng = new LatLng(CaseLat, CaseLong);

					// getLocAddress geocodes on the calling thread, which here is the main thread
					// during onCreate, and returns "" when no address is found.
					CaseLocation = getLocAddress(Alatlng);
					etAmbLocation = (TextView) findViewById(R.id.etAmbLocation);
					etAmbLocation.setText(CaseLocation);
				}

			}
		
		}
		catch (Exception e)
		{
			// Any failure above also resets the shared CallFrom to "MENU".
			Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			CallFrom="MENU";
		}
	}
	
	/**
	 * Returns the first geocoder match's address lines, each followed by a space; e.g. lines "A"
	 * and "B" (max index 1) give "A B ". With no match or on error it returns "", and errors also
	 * show a toast.
	 */
	public String getLocAddress(LatLng Alatlng) {

		String strAddress = "";

		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());

		try {

			List<Address> addresses = geoCoder.getFromLocation(
					Alatlng.latitude, Alatlng.longitude, 1);
			if (addresses.size() > 0) {

				// The bound is inclusive because getMaxAddressLineIndex is the last valid index,
				// not a count; it is -1 when the address has no lines, so the loop then adds
				// nothing.
				for (int index = 0; index <= addresses.get(0)
						.getMaxAddressLineIndex(); index++)
					strAddress += addresses.get(0).getAddressLine(index) + " ";
			}

		} catch (IOException ex) {
			Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			ex.printStackTrace();
		} 
		catch (Exception e) {
			Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		return strAddress;

	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	/**
	 * Forwards to AmbulanceLocationMap without calling CreateCase, passing CaseId 0 and CallFrom
	 * "MENU"; finish takes this screen off the back stack. When offline it only shows a toast.
	 */
	public void Continue(View view)
	{
		if (Utils.isDeviceOnline(getApplicationContext())) 
		{
			String  CaseLocation= etAmbLocation.getText().toString();
			Intent launchactivity = new Intent(getApplicationContext(),AmbulanceLocationMap.class);
			launchactivity.putExtra("CaseLatitude", CaseLat);
			launchactivity.putExtra("CaseLongitude", CaseLong);
			launchactivity.putExtra("CaseId", 0); 	
			launchactivity.putExtra("CallFrom", "MENU"); 	
			launchactivity.putExtra("CaseLocation", CaseLocation); 	
			startActivity(launchactivity);
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();			
		}	
		
	}
	
	/**
	 * Posts the case on a background thread, as Register does, while the progress dialog shows. The
	 * result toast and the launch run on the thread that created mHandler.
	 */
	public void launchRingDialog(View view)
    {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Please wait ...", "Posting Case ...", true);
             
        final Handler mHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() 
            {
                try
                {
                	String  CaseLocation= etAmbLocation.getText().toString();
                	Description="Has engaged ambulance for crisis case at "+CaseLocation;
                	String output = new WebserviceCall().CreateCase(Description,strCasePicture,PicLat,PicLong, 0.0, 0.0,CaseLat,CaseLong,SecureToken,CaseLocation,1,"");
                	// isPosted is set before the id is parsed. A reply of "success~42" gives
                	// CaseId 42, while a "success" reply without a parsable id still counts as
                	// posted and keeps the old CaseId. An exception from CreateCase skips both
                	// assignments without any message.
                	isPosted = output.contains("success");
                	CaseId = Integer.parseInt(output.split("~")[1]);
                }
                catch (Exception e)
                {
                }
                ringProgressDialog.dismiss();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() 
                    {
                       if(isPosted)
                       {   Toast.makeText(getApplicationContext(), "Case posted successfully...", Toast.LENGTH_LONG).show();
                   
                        //Start Ambulance Activity with CaseId
                        Intent launchactivity = new Intent(getApplicationContext(),AmbulanceLocationMap.class);
            	        launchactivity.putExtra("CaseLatitude", CaseLat);
            	        launchactivity.putExtra("CaseLongitude", CaseLong);
            	        launchactivity.putExtra("CaseId", (int) CaseId); 	
            	        
        				startActivity(launchactivity);
        				finish();

        				}
                      else
                      {	 Toast.makeText(getApplicationContext(), "Failed, Please try Again ...", Toast.LENGTH_LONG).show();
                       }
                    }
                    
                });
                
            }
        }).start();
    }
	
	/**
	 * Synchronous counterpart of launchRingDialog: CreateCase runs on the calling thread, followed
	 * by the same success toast and launch, and an exception from the call is shown as an error
	 * toast.
	 */
	public void Register()    {
		
	    try
		{   
	    	WebserviceCall WC=new WebserviceCall();
	    	String  CaseLocation= etAmbLocation.getText().toString();
	    	Description="Has engaged ambulance for crisis case at "+CaseLocation;
	    	
	    	String output = WC.CreateCase(Description,strCasePicture,PicLat,PicLong, 0.0, 0.0,CaseLat,CaseLong,SecureToken,CaseLocation,1,"");            
			if (output.contains("success"))
			{ 	try
				{	 isPosted=true;
					 // The reply is "success~<CaseID>".
					 CaseId = Integer.parseInt(output.split("~")[1]);	}
				catch(Exception e)
				{
	    		}
			}
			else
				isPosted=false;
	    
          }
              
	catch (Exception e)
	{
		Utils.showToast(getApplicationContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
  	  	}
	
	// After an exception isPosted keeps its value from any earlier attempt, which starts as false,
	// so on a first attempt the failure toast follows.
	if (isPosted)
	{    Toast.makeText(getApplicationContext(), "Case posted successfully...", Toast.LENGTH_LONG).show();
	
    //Start Ambulance Activity with CaseId
    Intent launchactivity = new Intent(getApplicationContext(),AmbulanceLocationMap.class);
    launchactivity.putExtra("CaseLatitude", CaseLat);
    launchactivity.putExtra("CaseLongitude", CaseLong);
    launchactivity.putExtra("CaseId", (int) CaseId); 	
    
	startActivity(launchactivity);
	finish();

	}
	else
	{	Toast.makeText(getApplicationContext(), "Failed, Please try Again ...", Toast.LENGTH_LONG).show();      }
	
	

}
	
	/**
	 * Opens the map screen tagged "AMBULANCE" without finishing, so this screen stays underneath.
	 */
	public void CallMap(){
		
		Intent iMap = new Intent(this, maps.class);
		iMap.putExtra("CallFrom", "AMBULANCE");
		startActivity(iMap);
	}
	
	/**
	 * The dialog is not cancelable, so the user must pick a button: Enable GPS opens the system
	 * location settings, while Cancel closes the dialog and still opens the map, skipping the
	 * online check that the field click makes.
	 */
	public void showGPSDisabledAlertToUser(){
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
				CallMap();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
}
