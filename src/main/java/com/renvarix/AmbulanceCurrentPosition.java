/*
 * Shows a map with a case's location and the current position of the ambulance serving it.
 * onCreate first checks for Play Services, then shows the map layout with its free, paid and main
 * panels and call button hidden. SetParameters reads the case id and coordinates from the
 * launching intent and asks the web service for the ambulance's coordinates. initilizeMap then
 * draws both markers from those fields, so SetParameters must run first. The location listener
 * that initilizeMap registers is kept in a field so onDestroy can unregister it.
 */
package com.renvarix;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbulanceCurrentPosition extends FragmentActivity  {    
    private int mCaseId = 0;
	/**
	 * Case and ambulance coordinates stay at 0.0 until SetParameters fills them, and initilizeMap
	 * treats any value not above zero as missing.
	 */
	private double mCaseLatitude = 0.0;
	private double mCaseLongitude = 0.0;
	private double mAmbulanceLatitude = 0.0;
	private double mAmbulanceLongitude = 0.0;
	/**
	 * Null until initilizeMap gets it from the map fragment; both marker helpers use it without a
	 * null check.
	 */
	private GoogleMap googleMap;
	private String mSecureToken;
	/**
	 * Kept in a field only so onDestroy can pass the same instance to removeUpdates.
	 */
	private LocationListener locationListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);             
        
        ActionBar myaction=getActionBar();     
     
        myaction.setDisplayHomeAsUpEnabled(true);
		myaction.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0192d1")));	
		   
    	// When Play Services are missing, isGooglePlayServicesAvailable has already shown its
    	// error dialog and none of the setup below runs, so no content view is set.
    	if(isGooglePlayServicesAvailable()){
	        setContentView(R.layout.ambulance_location_map);  
	        ImageView imgViewFreeAmbulance = (ImageView) findViewById(R.id.imgv_Ambulancefree);
	        imgViewFreeAmbulance.setVisibility(View.GONE);
	        
	        LinearLayout linearMain=(LinearLayout) findViewById(R.id.lly_Main);
	        LinearLayout lly_free=(LinearLayout) findViewById(R.id.lly_free);
	        LinearLayout linearPaid=(LinearLayout) findViewById(R.id.lly_Paid);
	        Button btnCallAmbulance=(Button)findViewById(R.id.btnCallAmbulance);
	        
	        // This screen only shows the two markers, so the layout's free and paid panels, main
	        // panel and call button are all hidden.
	        lly_free.setVisibility(View.GONE);	        
	        linearPaid.setVisibility(View.GONE);
	        linearMain.setVisibility(View.GONE);
	        btnCallAmbulance.setVisibility(View.GONE);
	        	        
	        // Order matters: initilizeMap reads the coordinates that SetParameters stores.
	        SetParameters();
	        initilizeMap();	
	        Utils.EndProgressBar();				
    	}
    		  	
	}
    
    @Override

	protected void onResume() {

		super.onResume();      
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (locationListener != null) {
    		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    	}
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home-as-up item is acted on, and it closes the screen; true is returned for
        // every item, so each selection is reported as consumed.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    
    //Set parameters such as case id, case location, ambulance location  
    private void SetParameters(){    	
        final SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // The session token is read from the UserDetails preferences, or an empty string if none
        // is saved, and sent with the case id.
        mSecureToken = prefs.getString("token", "");
        String jsonStr;
        
        Intent CaseIntent=getIntent();
        // Missing extras give id 0 and coordinates 0.0, which initilizeMap later reports as "Case
        // location not found".
        mCaseId=CaseIntent.getIntExtra("CaseId",0);
        mCaseLatitude =CaseIntent.getDoubleExtra("CaseLatitude", 0);
        mCaseLongitude = CaseIntent.getDoubleExtra("CaseLongitude", 0);
        
        WebserviceCall objWebserviceCall=new  WebserviceCall();	
		jsonStr=objWebserviceCall.Ambulance_GetCurrentPosition(mCaseId,mSecureToken);   
		// A reply containing "error" anywhere leaves the ambulance coordinates at 0.0.
		if (!jsonStr.contains("error")){	            	
	         try{
	        	JSONObject jObject = new JSONObject(jsonStr);	            	
	            // Expects {"Table":[{"Long":..,"Lat":..}]} and reads only the first row. An empty
	            // array or missing key throws JSONException, which is caught. If "Long" parses but
	            // "Lat" fails, the latitude stays 0.0 and the ambulance still counts as not found.
	            JSONArray table = jObject.getJSONArray("Table");	            	
	            JSONObject c = table.getJSONObject(0);
	            mAmbulanceLongitude = c.getDouble("Long");	            
	            mAmbulanceLatitude=c.getDouble("Lat");
	            
	         } catch (JSONException e) {
	        	 e.printStackTrace();
	        	 
	         }
		}
         
      
    	
    }  
    
    //Function to load map. If map is not created it will create it for you
    private void initilizeMap() {
    	 
        // The map is fetched from the fragment only once; later calls keep the existing instance.
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.mapAmbulanceLoc)).getMap();
 
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            } else {
            	googleMap.setMyLocationEnabled(true);
            	
            	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);        
                Criteria criteria = new Criteria();         
                // Getting the name of the best provider
                String provider = locationManager.getBestProvider(criteria, true);          
  
                // Only strictly positive values pass. A case at latitude -12.5, or at any negative
                // longitude, is reported as not found, just as the 0.0 default is.
                if(mCaseLatitude > 0 && mCaseLongitude > 0){
                
                    if(mAmbulanceLatitude >0 && mAmbulanceLongitude>0){          	
        				LatLng CaseLoc = new LatLng(mCaseLatitude,mCaseLongitude);
                    	drawMarker_CaseLoction(CaseLoc);
                    	LatLng AmbulanceLoc = new LatLng(mAmbulanceLatitude,mAmbulanceLongitude);
        				drawMarker_Ambulance(AmbulanceLoc);
        				
        				// The camera centres on the case, not the ambulance, at zoom 12, and
        				// animates there after both markers are added.
        				CameraPosition cameraPosition = new CameraPosition.Builder()
            			.target(new LatLng(mCaseLatitude, mCaseLongitude)).zoom(12).build();
        				
        				googleMap.animateCamera(CameraUpdateFactory
            			.newCameraPosition(cameraPosition));
                    	
                    }
                    else{
                    	Toast.makeText(getApplicationContext(), "Ambulance location not found", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                 	 Toast.makeText(getApplicationContext(), "Case location not found", Toast.LENGTH_LONG).show();              	
                }
                 
                locationListener = new LocationListener() {
                     @Override
                     public void onLocationChanged(Location location) {                    	
                    	 
                     }
                     @Override
                     public void onStatusChanged(String provider, int status, Bundle extras) {

                     }
                     @Override
                     public void onProviderEnabled(String provider) {
                     }

                     @Override
                     public void onProviderDisabled(String provider) {
                     }
                 };
                 // Asks for updates at most every 20000 ms (20 s) with no minimum distance. The
                 // listener callbacks are empty; the own-position dot comes from
                 // setMyLocationEnabled. With no provider enabled there is nothing to ask.
                 if (provider != null) {
                	 locationManager.requestLocationUpdates(provider, 20000, 0, locationListener);            
                 }
            }  	
             
        }        
    	
    }  
    
    private void drawMarker_CaseLoction(LatLng point){    	
		// Any exception while adding the case marker is swallowed, so a failure shows neither a
		// marker nor a message.
		try {  
			
			// Creating an instance of MarkerOptions  
			MarkerOptions markerOptions = new MarkerOptions();
			// For case id 42 the marker title reads "Case Id :-42".
			String title="Case Id :-"+ Integer.toString( mCaseId);

			// Setting latitude and longitude for the marker
			markerOptions.position(point).title(title);

			markerOptions.icon(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
			googleMap.addMarker(markerOptions);

		} catch (Exception e) {
		}
	}  
    
    
    private void drawMarker_Ambulance(LatLng point) {  
    
    	MarkerOptions markerOptions = new MarkerOptions();
    	
    	markerOptions.position(point);
    	
    	// The ambulance marker has no title and uses the app's ambulance drawable instead of a
    	// coloured default pin.
    	markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ambulance_icon));		
    	
		googleMap.addMarker(markerOptions);
		
	} 
    
    
   
	private boolean isGooglePlayServicesAvailable() {
	    final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (status == ConnectionResult.SUCCESS) {
	        return true;
	    } else {
	        // Builds the platform's error dialog for this status code with request code 10;
	        // returning false makes onCreate skip the map setup.
	        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 10);
	        dialog.show();
	        return false;
	    }
	}      
	
    
}
