/*
 * Lets the user fix a case location before requesting an ambulance. onCreateView inflates the
 * layout and calls setValues. setValues fills CaseLat, CaseLong and the location field either from
 * the host intent, when CallFrom is "MAPS", or from the device's position turned into an address
 * by getLocAddress. Tapping the field opens the maps screen after checking GPS and the network.
 * Continue hands the coordinates and address to AmbulanceLocationMap. Register and
 * launchRingDialog instead post a case through the web service and open the same map screen with
 * the returned case id. The static fields are shared by every instance of this fragment.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AmbulanceFragment extends Fragment
{
	public static com.google.android.gms.maps.model.LatLng locFrmMap=null;
	public static String locfromMarker=null;
	/**
	 * Static, so its value is shared across instances; setValues overwrites it on every
	 * onCreateView.
	 */
	public static String CallFrom="MENU";
	
	View v;
	String SecureToken;
	public String strCasePicture;
	private TextView etAmbLocation = null;
	public double PicLat= 0.0;
	public double PicLong= 0.0;
	public double CaseLat= 0.0;
	public double CaseLong= 0.0;
	public boolean isPosted =false;
	public String CaseLocation = "";
	public long CaseId =0;
	private int IsGCMIDRegister =1;
	public String Description;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) 
	{
		
		
		
		final LocationManager locationManager =(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		v = inflater.inflate(R.layout.ambulance_menu_popup, container,false);
		getActivity().setTitle("Vet On Wheels");
		// Must follow the inflate, because setValues looks up the location field inside v.
		setValues();
		// the location field is only looked up in setValues when a location was found
		if(etAmbLocation == null)
		{
			etAmbLocation = (TextView) v.findViewById(R.id.etAmbLocation);
		}
		
		Drawable drawable=getResources().getDrawable(R.drawable.location1);
		// The icon's bounds are set to a tenth of its intrinsic size, so a 200x200 icon is drawn
		// at 20x20. sd.getDrawable() returns that same drawable, so the bounds, not the 1.0f
		// scale, decide its size.
		drawable.setBounds( 0, 0, (int)(drawable.getIntrinsicWidth()*0.1), (int)(drawable.getIntrinsicHeight()*0.1));
		ScaleDrawable sd = new ScaleDrawable(drawable, Gravity.NO_GRAVITY, 1.0f, 1.0f);
		etAmbLocation.setCompoundDrawables(sd.getDrawable(), null, null, null);
		
		etAmbLocation.setOnClickListener(new View.OnClickListener() 
		{	
            private static final int CONTENT_VIEW_ID = 10101010;
            
			@Override
			public void onClick(View v)
			{
				try 
				{
					 // With GPS off, the user is offered the settings screen; otherwise the map
					 // opens only when online, and an offline device gets a toast. Any exception
					 // shows the generic error toast.
					 if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
			           	{
			           	 
			           		showGPSDisabledAlertToUser();
			           	} 
					 else if(Utils.isDeviceOnline(getActivity()))
				        {
					         CallMap();
				        }
				        else
				        {
				   	         Toast.makeText(getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
				        }
				}
				catch(Exception ex)
				{
					Utils.showToast(v.getContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
						
				}
			}
		});
		
		// The layout's android:onClick would look for Continue on the host activity.
		v.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Continue(view);
			}
		});
		return v; 
	}    
	
	
	//Set the values of user details 
	private void setValues()
	{
		try
		{
			final SharedPreferences prefs = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
	        SecureToken = prefs.getString("token", "");
	        Intent CallingINtent = getActivity().getIntent();
	        
	       
			try
			{
				// A missing extra, or an exception while reading it, falls back to "MENU"; only
				// "MAPS" takes the location from the intent.
				CallFrom = CallingINtent.getStringExtra("CallFrom");
				
				if(CallFrom == null)
		        {
		        	CallFrom = "MENU";
		        }
			}
			catch(Exception ex){
				CallFrom = "MENU";
			}						
	        	        
	        if(CallFrom.equals("MAPS")){
	        	
	        	// When returning from the maps screen, the picked point arrives as
	        	// UserLat/UserLong with its address text in CaseLocation.
	        	CaseLat= CallingINtent.getDoubleExtra("UserLat", 0);
		        CaseLong= CallingINtent.getDoubleExtra("UserLong", 0);
		        CaseLocation = CallingINtent.getStringExtra("CaseLocation");
		        etAmbLocation = (TextView) v.findViewById(R.id.etAmbLocation);
				etAmbLocation.setText(CaseLocation);
	        }
	        else{
		        Location loc=Utils.GetLatitudeLongitude(getActivity());
				// With no location fix the user is alerted and the coordinates stay 0.0, leaving
				// the field empty.
				if(loc==null)
				{
					Utils.showAlert(getActivity(), "ResQ Rangers", "Turn on GPS or network and then try Again");
				}
				else
				{
					  CaseLat= loc.getLatitude();
				      CaseLong= loc.getLongitude(); 
				   			      
					LatLng Alatlng = new LatLng(CaseLat, CaseLong);
					CaseLocation = getLocAddress(Alatlng);
					etAmbLocation = (TextView) v.findViewById(R.id.etAmbLocation);
					etAmbLocation.setText(CaseLocation);
				}
	        }
		}
		catch(Exception e)
		{
			// Any failure while setting values shows the generic error toast and resets CallFrom
			// to "MENU".
			Utils.showToast(getActivity(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
		    CallFrom = "MENU";
		}	        
	}
	
	
	// Function to get the address from latitude and longitude 
	public String getLocAddress(com.google.android.gms.maps.model.LatLng alatlng) 
	{	
		String strAddress = "";
		Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
		try
		{
			// Asks for at most one result and joins its address lines with spaces, leaving a
			// trailing space: lines "12 Main St" and "Pune" give "12 Main St Pune ". With no
			// result or on error the result is an empty string.
			List<Address> list = geoCoder.getFromLocation(alatlng.latitude, alatlng.longitude, 1);
			if (list.size() > 0){
				for(int index =0; index<=list.get(0).getMaxAddressLineIndex();index++ ){
				   strAddress = strAddress + list.get(0).getAddressLine(index) + " ";
				}			
			}
		} 
		catch (IOException ex) 
		{
			Utils.showToast(getActivity(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			ex.printStackTrace();
		}
		catch (Exception e) 
		{
			Utils.showToast(getActivity(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		return strAddress;		
	}
	
	
	//Event on continue button click
	public void Continue(View view)
	{
		if(Utils.isDeviceOnline(getActivity()))
		{
			// The address shown in the field is passed along with case id 0 and CallFrom "MENU",
			// and the host activity is finished so back does not return here.
			String CaseLocation = etAmbLocation.getText().toString(); 
			Intent launchactivity = new Intent(getActivity(), AmbulanceLocationMap.class);
			launchactivity.putExtra("CaseLatitude", CaseLat); 
		    launchactivity.putExtra("CaseLongitude", CaseLong);
			launchactivity.putExtra("CaseId", 0);
			launchactivity.putExtra("CallFrom","MENU");
			launchactivity.putExtra("CaseLocation", CaseLocation);
			startActivity(launchactivity);
			getActivity().finish();
		}
		else
		{
	         Toast.makeText(getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
		}
	}
	
	
	//Function to show progress dialog of case posting
	public void  launchRingDialog(View view) 
	{
	     // The dialog is indeterminate and is dismissed by the worker thread once the web call
	     // ends, whether or not it succeeded.
	     final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Posting Case ...", true);
	     final Handler mHandler = new Handler();
	     // The thread posts the case as Register does, then dismisses the progress dialog. The posted
	     // runnable reports the result.
	     Thread thread = new Thread()
	     {
	      
	     @Override
	    	 
	     public void run() 
	     {
	        try
	        {
				String CaseLocation = etAmbLocation.getText().toString();
				Description ="Has engaged ambulance for crisis case at "+ CaseLocation ; 
				String output = new WebserviceCall().CreateCase(Description, strCasePicture, PicLat, PicLong, 0.0,0.0, CaseLat, CaseLong, SecureToken,CaseLocation,1,"");
				isPosted = output.contains("success");
				// The reply is expected as "success~<id>". isPosted is set before the id is
				// parsed, so a success reply without a parsable id still counts as posted and
				// keeps the previous CaseId.
				CaseId = Integer.parseInt(output.split("~")[1]);
	        }
	        catch (Exception e)
	        {
	        }
	        ringProgressDialog.dismiss(); 
			// mHandler was created on the thread that called launchRingDialog, so the result
			// runnable runs on that thread's looper rather than on the worker.
			mHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					if(isPosted == true)
					{
						Toast.makeText(getActivity(), "Case posted successfully...", Toast.LENGTH_LONG).show();
						Intent launchactivity = new Intent(getActivity(), AmbulanceLocationMap.class);
						launchactivity.putExtra("CaseLatitude", CaseLat); 
					    launchactivity.putExtra("CaseLongitude", CaseLong);
					    // CaseId is a long but is sent as an int extra, matching the
					    // getIntExtra("CaseId") read in AmbulanceCurrentPosition.
					    launchactivity.putExtra("CaseId", (int) CaseId);
						getActivity().startActivity(launchactivity);
						getActivity().finish();
					}
					else
					{
						Toast.makeText(getActivity(), "Failed, Please try Again ...", Toast.LENGTH_LONG).show();
					}
				}
			});
	     }
	     };
	     thread.start();
	}
	
	
	//function to call web services for case creation 
	public void Register()
	{
		try
		{
			WebserviceCall WC=new WebserviceCall();
			String caption = "";
			String CaseLocation = etAmbLocation.getText().toString();
			Description ="Has engaged ambulance for crisis case at "+ CaseLocation ; 
			// Runs the web call on the calling thread, with an empty caption and the same
			// description format as launchRingDialog.
			String output = WC.CreateCase(Description, strCasePicture, PicLat, PicLong, 0.0,0.0, CaseLat, CaseLong, SecureToken,CaseLocation,1,caption);
					
			// If CreateCase throws, isPosted keeps its previous value, so the outcome below
			// depends on any earlier post.
			if (!output.contains("success")){
				isPosted = false;
			}else{
				isPosted = true;
				// The reply is "success~<CaseID>".
				CaseId = Integer.parseInt(output.split("~")[1]);
			}			
			
		}catch (Exception e) {
			Utils.showToast(getActivity(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
		}
		
		if(isPosted == true)
		{

			Toast.makeText(getActivity(), "Case posted successfully...", Toast.LENGTH_LONG).show();
			Intent launchactivity = new Intent(getActivity(), AmbulanceLocationMap.class);
			launchactivity.putExtra("CaseLatitude", CaseLat); 
		    launchactivity.putExtra("CaseLongitude", CaseLong);
		    launchactivity.putExtra("CaseId", (int) CaseId);
			getActivity().startActivity(launchactivity);
			getActivity().finish();
		}
		else
		{
			Toast.makeText(getActivity(), "Failed, Please try Again ...", Toast.LENGTH_LONG).show();

		}	
			
	}
	
	//function to call maps 
	public void CallMap(){
		
		Intent iMap = new Intent(getActivity() , maps.class);
		// Tags the maps screen's launch with "AMBULANCE" in its CallFrom extra.
		iMap.putExtra("CallFrom","AMBULANCE");
		startActivity(iMap);
	}
	
	
	//function to show alert that gps is disabled
	public void showGPSDisabledAlertToUser()
	 {
	 
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
       alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
       .setCancelable(false)
       .setPositiveButton("Enable GPS",
               new DialogInterface.OnClickListener(){
           public void onClick(DialogInterface dialog, int id){
                Intent callGPSSettingIntent = new Intent(
                  android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  // Opens the system location settings only; the map is not opened from this
                  // button.
                  startActivity(callGPSSettingIntent);
           }
       });
       alertDialogBuilder.setNegativeButton("Cancel",
       
       new DialogInterface.OnClickListener(){
           public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
                // Cancel still opens the map even though GPS stays off.
                CallMap();
           }
       });
       AlertDialog alert = alertDialogBuilder.create();
       alert.show();
    
	 
}
	
}
