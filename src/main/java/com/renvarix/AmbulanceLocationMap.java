/*
 * Shows animal transports near a case on a map and lets the user book a paid one. onCreate reads
 * the stored token and user id and the case from the launching intent, checks existing bookings
 * for feed cases, then binds the map. Each tab starts an AsyncTask that fetches free or paid
 * transports, clears the map and draws the case plus one marker per transport. Taps resolve
 * through allMarkersMap: free markers open a details popup, and paid ones pass a server CHECK, a
 * confirmation and an INSERT. CallFrom, IsFreeAmbulance and AmbulanceStatus carry mode, tab and
 * booking state between these steps.
 */
package com.renvarix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own marker click listener, so every transport marker drawn here routes taps
 * to onMarkerClick.
 */
public class AmbulanceLocationMap extends FragmentActivity implements GoogleMap.OnMarkerClickListener 
{
	/**
	 * Set once by initilizeMap. The null check there keeps later onResume calls from rebuilding
	 * the map or registering a second location listener.
	 */
	private GoogleMap googleMap;
	private double UsrLat = 0, UsrLong = 0;
	/**
	 * Case id from the intent, or 0 when absent. CreateCase replaces it with the id of a newly
	 * posted case, and sendNotificationTo_Driver and the status check send it to the server.
	 */
	private int mCaseId = 0;
	private double mCaseLatitude = 0D, mCaseLongitude = 0D;
	/**
	 * The "0" default is overwritten in SetParameters by the stored token, or by "" when none is
	 * stored.
	 */
	private String mcaseLocation, mSecureToken="0";
	private long mUserId = 0L;
	private LinearLayout layPaidAmbulance, nearAmbulanceLay;
	private TextView nearestDistance;
	public String strCasePicture;
	private String mDescription = "";
	/**
	 * IsFreeAmbulance is "Y" while the free tab is selected and "N" for paid. CallFrom is "FEED"
	 * or "MENU" and chooses between booking for an existing case and creating a case first.
	 * AmbulanceStatus takes NOTBOOKED, BOOKED, ACCEPTED or REJECTED from server replies.
	 */
	private String IsFreeAmbulance = "Y", CallFrom = "FEED", AmbulanceStatus = "NOTBOOKED";
	/**
	 * Set only by the status check for an ACCEPTED row. CallAmbulance uses it as the key into
	 * BookedAmbulanceData.
	 */
	private int mAccepted_AmbulanceID = 0;
	/**
	 * Overwritten by each list query with the reply's Distance_Consider value.
	 */
	private double AmbulanceDistanceConsider = 10000D;
	Button btnCallAmbulance;
	/**
	 * Links each drawn transport marker to its data so onMarkerClick can find the transport behind
	 * a tap. The case marker is never added, so tapping it finds nothing.
	 */
	private Map<Marker, AmbulanceData> allMarkersMap = new HashMap<Marker, AmbulanceData>();
	/**
	 * Transports booked for this case, keyed by AmbulanceID. It is filled by the status check and
	 * by a successful call log from the feed flow.
	 */
	private Map<Integer, AmbulanceData> BookedAmbulanceData = new HashMap<Integer, AmbulanceData>();
	private Marker AmbulanceMarker;
	private LocationListener locationListener;
	ImageView imgv_AmbulancePaid,imgv_Ambulancefree;
	Drawable Drawable_ambulance_free,Drawable_ambulance_paid;
	Drawable Drawable_ambulance_free_active,Drawable_ambulance_paid_active;
	
	/**
	 * Coordinates that CreateCase sends for a new case. The picture ones are reset to 0.0 and the
	 * case ones are copied from the intent.
	 */
	public double PicLat = 0.0, PicLong = 0.0, CaseLat = 0.0, CaseLong = 0.0;

	public String Description;
	String SecureToken;
	public boolean isPosted = false;
	public long CaseId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		// Installed for the whole process, so it covers every thread from here on. It logs
		// the message and hands the throwable on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) 
            {
            	// The log tag appends a frame taken from the current thread's stack. Delegating
            	// afterwards keeps the platform's normal crash handling.
            	Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
            	AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
		
		ActionBar ac = this.getActionBar();
		ac.hide();
		
		try
		{
			// Any exception from closing an earlier progress bar is ignored, so it cannot stop
			// this screen from opening.
			Utils.EndProgressBar();
		}
		catch(Exception ex)
		{
			
		}
		
		// Without Play services the layout is never set, and the error dialog from
		// isGooglePlayServicesAvailable is all the screen shows.
		if(isGooglePlayServicesAvailable()) 
		{
			try
			{
				setContentView(R.layout.activity_ambulance_location_map);
			
				// Looked up before SetParameters, because that method sets this layout's
				// visibility from the intent's amount.
				layPaidAmbulance = (LinearLayout)findViewById(R.id.lly_Paid);
				SetParameters();
				
				// CallFrom is only known once SetParameters has read the intent. The booking check
				// runs before the tab handlers because HandlePaidClick reads the AmbulanceStatus
				// it sets.
				if(CallFrom.equals("FEED"))
				{
					check_SentNotificationTo_Driver();
				}
	
				imgv_Ambulancefree=(ImageView)findViewById(R.id.imgv_Ambulancefree);
				imgv_AmbulancePaid=(ImageView)findViewById(R.id.imgv_AmbulancePaid);
				
				nearAmbulanceLay = (LinearLayout)findViewById(R.id.nearest_ambu_lay);
	        	
	        	nearestDistance = (TextView)findViewById(R.id.txt_nearest);
				
				Drawable_ambulance_free=getResources().getDrawable(R.drawable.free_service_map_off_mode);
				Drawable_ambulance_paid=getResources().getDrawable(R.drawable.off_service);
				Drawable_ambulance_free_active=getResources().getDrawable(R.drawable.free_service_map1);
				Drawable_ambulance_paid_active=getResources().getDrawable(R.drawable.paid_service_map1);
				btnCallAmbulance = (Button)findViewById(R.id.btnCallAmbulance);
            	
				btnCallAmbulance.setVisibility(View.GONE);
	            
				// The free tab starts selected. A disabled view ignores clicks, so only the tab
				// not currently shown can be tapped.
				imgv_Ambulancefree.setEnabled(false);
				imgv_AmbulancePaid.setEnabled(true);
				// Both tabs check connectivity first. When offline they only show a toast and
				// leave the current selection as it is.
				imgv_Ambulancefree.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						if(Utils.isDeviceOnline(getApplicationContext()))
						{
							HandleFreeClick();
						}
						else
						{
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
						}
					}
				});
	
				imgv_AmbulancePaid.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						if(Utils.isDeviceOnline(getApplicationContext()))
						{
							HandlePaidClick();
						}
						else
						{
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
						}
					}
				});     
				
				// Runs last because it reads the case coordinates and CallFrom set above, and may
				// call HandlePaidClick, which needs the views and drawables found here.
				initilizeMap();

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Fills the session and case fields from the UserDetails preferences and the launching intent.
	 */
	private void SetParameters()
	{
		SharedPreferences sharedPref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		mSecureToken = sharedPref.getString("token", "");
		// A missing or non-numeric UserId makes parseLong throw. The catch in onCreate then skips
		// the rest of the screen setup.
		mUserId = Long.parseLong(sharedPref.getString("UserId", ""));
	        	
	    Intent CaseIntent = getIntent(); 
	    CallFrom = CaseIntent.getStringExtra("CallFrom");

	    // A launch without the extra is treated as coming from the feed.
	    if(CallFrom == null)
	    {
	    	CallFrom = "FEED";
	    }
	    
	    mCaseId = CaseIntent.getIntExtra("CaseId", 0);
		
		
    	Double amount = CaseIntent.getDoubleExtra("Amount", 0);
    	
    	// The paid section shows when the amount rounds to exactly 2000 or its integer part
    	// exceeds 2000. For example, 1999.6 formats as "2000" and shows it, while 1500 hides it.
    	DecimalFormat df = new DecimalFormat("###");
    	
        if (df.format(amount).equals("2000") || amount.intValue() > 2000)
        {
        	layPaidAmbulance.setVisibility(View.VISIBLE);
        }
        else
        {
        	layPaidAmbulance.setVisibility(View.GONE);
        }
        
        // The long 0 defaults widen to 0.0. An intent without coordinates leaves the case at 0,0,
        // which initilizeMap treats as no location.
        mCaseLatitude = CaseIntent.getDoubleExtra("CaseLatitude", 0L); 
    	mCaseLongitude = CaseIntent.getDoubleExtra("CaseLongitude", 0L);
        mcaseLocation = CaseIntent.getStringExtra("CaseLocation");    
	}

	/**
	 * Selects the free tab: swaps the enabled states and icons, hides the call button and reloads
	 * free transports.
	 */
	private void HandleFreeClick()
	{
		ProgressDialog dialog = null;
		
		imgv_Ambulancefree.setEnabled(false);
		imgv_AmbulancePaid.setEnabled(true);
		IsFreeAmbulance="Y";
		btnCallAmbulance.setVisibility(View.GONE);
		imgv_AmbulancePaid.setImageDrawable(Drawable_ambulance_paid);
		imgv_Ambulancefree.setImageDrawable(Drawable_ambulance_free_active);
	
		LinearLayout LiLymapAmbulanceLoc = (LinearLayout)findViewById(R.id.LiLymapAmbulanceLoc);
		
		try
		{
    		// execute only starts the task, so this dialog closes straight away and the task's own
    		// progress dialog covers the wait. The catch only sees failures in starting the
    		// request.
    		dialog = ProgressDialog.show(AmbulanceLocationMap.this, "Please wait...", "Retrieving free animal transport ...", true);
			LiLymapAmbulanceLoc.setEnabled(false);
			
			googleMap.clear();
	    	new GetFreeAmbulanceData().execute();
			
	    	dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
    	}
    	catch(Exception ex)
    	{
    		dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
    		ex.getMessage();
    		Toast.makeText(getApplicationContext(),"Unable to find free animal transport, try again", Toast.LENGTH_SHORT).show();
    	}
	
	}
	
	/**
	 * Selects the paid tab. The call button appears only when the last status check reported
	 * ACCEPTED.
	 */
	private void HandlePaidClick()
	{
		ProgressDialog dialog = null;
		imgv_Ambulancefree.setEnabled(true);
		imgv_AmbulancePaid.setEnabled(false);
		IsFreeAmbulance="N";
    	
		if(AmbulanceStatus.equals("ACCEPTED"))
		{
    		btnCallAmbulance.setVisibility(View.VISIBLE);
		}
		else
		{
    		btnCallAmbulance.setVisibility(View.GONE);
		}
		
		imgv_AmbulancePaid.setImageDrawable(Drawable_ambulance_paid_active);
		imgv_Ambulancefree.setImageDrawable(Drawable_ambulance_free);
		
		LinearLayout LiLymapAmbulanceLoc = (LinearLayout)findViewById(R.id.LiLymapAmbulanceLoc);
		
		try
		{
    		dialog = ProgressDialog.show(AmbulanceLocationMap.this, "Please wait...", "Retrieving paid animal transport ...", true);
			LiLymapAmbulanceLoc.setEnabled(false);
			
			// The map is not cleared here; GetPaidAmbulanceData clears it when its reply arrives.
			new GetPaidAmbulanceData().execute();
			
    		dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
    	}
    	catch(Exception ex)
    	{
    		dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
    		ex.getMessage();
    		Toast.makeText(getApplicationContext(),"Unable to find paid animal transport, try again", Toast.LENGTH_SHORT).show();
    	}
	
	}
		
	/**
	 * Binds the map fragment once, loads the first transport list, centres the camera on the case
	 * and registers a location listener. It does nothing when the map is already bound.
	 */
	private void initilizeMap() 
	{
        if (googleMap == null)
        {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapAmbulanceLoc)).getMap();
            
            // getMap can return null when the map is not ready. googleMap then stays null, and the
            // next onResume tries again.
            if (googleMap == null) 
            {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
            else
            {
            	// The device's own location dot stays off, so the map shows only the case and the
            	// transports.
            	googleMap.setMyLocationEnabled(false);
            	
            	 // Getting LocationManager object from System Service LOCATION_SERVICE
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                 
                // Creating a criteria object to retrieve provider
                Criteria criteria = new Criteria();
                 
                // Getting the name of the best provider
                String provider = locationManager.getBestProvider(criteria, true);
                
                // Only a positive latitude and longitude count as a case location, so the 0
                // defaults from SetParameters take the else branch.
                if(mCaseLatitude > 0 && mCaseLongitude > 0)
                {
                	ImageView imgViewFreeAmbulance = (ImageView)findViewById(R.id.imgv_Ambulancefree);
                	
                	// The menu path hides the free tab and loads the paid list directly. The feed
                	// path loads the free list in the background through GetFreeAmbulanceData, as
                	// the free tab does.
                	if(CallFrom.equals("MENU"))
                	{
                		imgViewFreeAmbulance.setVisibility(View.GONE);
                		HandlePaidClick();
                	}
                	else
                	{
                		// get free ambulance request
                        googleMap.clear();
                		new GetFreeAmbulanceData().execute();
                	}
                	 // Moving the camera to the case location
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mCaseLatitude,mCaseLongitude)).zoom(12).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                	
                }
                else
                {
                	// get free ambulance request
                    googleMap.clear();
                	// Without a case location the free query still runs, using 0,0 as the case
                	// coordinates.
                	new GetFreeAmbulanceData().execute();

                	Toast.makeText(getApplicationContext(), "Case location not found", Toast.LENGTH_SHORT).show();
                }
                
             // Defining the LocationListener, removed again in onDestroy
                locationListener = new LocationListener()
                {
                 
                  @Override
                  public void onLocationChanged(Location arg0) 
                  {}
				@Override
				public void onStatusChanged(String arg0, int arg1, Bundle arg2) 
				{}
				@Override
				public void onProviderEnabled(String arg0) 
				{}
				@Override
				public void onProviderDisabled(String arg0) 
				{}
				};
             
			   // Setting LocationListener to the LocationManager
			   locationManager.requestLocationUpdates(provider, 20000, 0, locationListener);
        	
            }
        }
     
	}
	
	/**
	 * Shared by every list query in this class: each pass keeps the smallest TotalDistance for the
	 * label. Because it is static, it keeps its value between queries and instances, so a reply
	 * with an empty Table labels the previous minimum, or ".00" when none was ever set.
	 */
	static double small = 0;
	//Get Paid Ambulance Request
		private void getPaidAmbulance() 
		{
			// Synchronous form of the paid query. It runs the request on the calling thread and
			// draws the same markers that GetPaidAmbulanceData draws.
			googleMap.clear();
			
	    	LatLng CaseLoc = new LatLng(mCaseLatitude, mCaseLongitude);
			
	    	WebserviceCall objWebserviceCall = new WebserviceCall();
	    	int AmbulanceSchemeId = 2;
	    	String output = objWebserviceCall.GetAmbulance_ForCase(mCaseLatitude, mCaseLongitude, AmbulanceSchemeId);
			JSONObject jAmbulance;
			String msg = "No paid animal transport found";
			
	        try 
	        {
	            jAmbulance = new JSONObject(output);
	            
	            JSONArray jTableDistance = jAmbulance.getJSONArray("Table1"); 
	            JSONObject AmbulanceData_Distance = jTableDistance.getJSONObject(0);
	            
	            AmbulanceDistanceConsider = AmbulanceData_Distance.getDouble("Distance_Consider");
	            
	            drawMarker_CaseLoction(CaseLoc);
	        }
	        catch (Exception ex)
	        {
	        	Utils.showAlert(AmbulanceLocationMap.this, "ResQ Rangers", "Error occured");  
	        	return;
	        }
	        
	        // length counts the reply's top-level keys, so a reply holding only Table1 and no
	        // Table counts as no transports found.
	        if(jAmbulance.length() <= 1)
	        {
	        	nearAmbulanceLay.setVisibility(View.GONE);
	        	Utils.showAlert(AmbulanceLocationMap.this, "ResQ Rangers", msg); 
	        }
	        else
	        {
	        	try 
	        	{
	        		JSONArray jTable = jAmbulance.getJSONArray("Table");

	        		ArrayList<LatLng> arrPaidAmbulance = new ArrayList<LatLng>();
	        		JSONObject AmbulanceData; 

	        		for (int i = 0; i < jTable.length(); i++) 
	        		{
	        			AmbulanceData = jTable.getJSONObject(i);

	        			double distance = AmbulanceData.getDouble("TotalDistance");
	        			// Running minimum: for distances 4.2, 1.7 and 3.0, small ends as 1.7.
	        			if(i == 0)
	        			{
	        				small = AmbulanceData.getDouble("TotalDistance");
	        			}
	        			else if(small > distance)
	        			{
	        				small = AmbulanceData.getDouble("TotalDistance");
	        			}
	        			double Lattitude = AmbulanceData.getDouble("Lattitude");
	        			double Longitude = AmbulanceData.getDouble("Longitude");
	        			arrPaidAmbulance.add(new LatLng(Lattitude, Longitude));

	        			AmbulanceData objAmbulanceData = new AmbulanceData();						
	        			objAmbulanceData.DriverMobileNo = AmbulanceData.getString("DriverMobile");
	        			objAmbulanceData.OperatedBy = AmbulanceData.getString("OperatedBy");
	        			objAmbulanceData.AmbulanceID = AmbulanceData.getInt("AmbulanceID");

	        			LatLng ambulanceLoc = new LatLng(Lattitude, Longitude);
	        			// draw ambulance on map
	        			drawMarker_PaidAmbulance(ambulanceLoc,objAmbulanceData);
	        		}
				
	        		// "#.00" keeps two decimals and drops a leading zero, so 1.7 prints as "1.70"
	        		// and 0.5 as ".50".
	        		DecimalFormat df = new DecimalFormat("#.00");
	        		nearestDistance.setText("Nearest Ambulance " + df.format(small) + " Km Away ResQ Now");
	        		
	        	} 
	        	catch (JSONException e) 
	        	{
	        		e.printStackTrace();
	        	}
	        }   		
		}	
		
	// Add Marker on the Map For Case Location
	private void drawMarker_CaseLoction(LatLng point)
	{
		// Any failure while building the marker, including the geocoder lookup, is ignored and
		// leaves the map without a case marker.
		try
		{
	        MarkerOptions markerOptions = new MarkerOptions();
	        // The title is the geocoded address. The info window opens at once, so the address
	        // shows without a tap.
	        markerOptions.position(point).title(getLocAddress(point)).draggable(true).flat(true);
	        // Marker options colour properties for each type
	        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.resque_now_location));
	        // Adding new marker to the Google Map
	        googleMap.addMarker(markerOptions).showInfoWindow();
		}
		catch(Exception ex)
		{
			
		}
	}
	
		
	/**
	 * function to get the address of the given location
	 * */
	public String getLocAddress(LatLng latlong)
    {
        // Returns "" when no address is found or the lookup fails.
        String filterAddress = "";

        // Prepare formatted address
        Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try
        {
            // Asks the geocoder for at most one result. The call blocks until the lookup finishes.
            List<Address> addresses = geoCoder.getFromLocation(
                    latlong.latitude,
                    latlong.longitude, 1);

            if (addresses.size() > 0)
            {
                // Joins every address line of the first result, each followed by a space. For
                // lines "A" and "B" the result is "A B ".
                for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
                    filterAddress += addresses.get(0).getAddressLine(index) + " ";
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return filterAddress;
    }
	
	// Add Marker on the Map For Ambulance Location
		private void drawMarker_Ambulance(LatLng point, AmbulanceData objAmbulanceData)
		{
			// Free marker; the icon is the only difference from drawMarker_PaidAmbulance.
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(point);
	        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.free_service_ambulance));
	        // Setting the listener on each draw replaces it with the same activity.
	        googleMap.setOnMarkerClickListener(this);
	        Marker marker = googleMap.addMarker(markerOptions);
	        // The marker object returned by addMarker is the key that onMarkerClick looks up
	        // later.
	        allMarkersMap.put(marker, objAmbulanceData);
		}
		
	// Add Paid Marker on the Map For Ambulance Location
	private void drawMarker_PaidAmbulance(LatLng point, AmbulanceData objAmbulanceData)
	{
		// Same as drawMarker_Ambulance, but with the paid icon.
		MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.paid_service_ambulance));
        googleMap.setOnMarkerClickListener(this);
        Marker marker = googleMap.addMarker(markerOptions);
        allMarkersMap.put(marker, objAmbulanceData);
	}
		
 		
	@Override
	protected void onResume() 
	{
		super.onResume();
		// After the first successful bind this call does nothing, since initilizeMap skips its
		// work while googleMap is set.
		initilizeMap();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Unregisters the listener added in initilizeMap. It stays null when the map never bound,
		// and then nothing was registered.
		if(locationListener != null)
		{
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}
	
	
	// check for google play services
	private boolean isGooglePlayServicesAvailable() 
	{
		// Returns false and shows Play services' own error dialog for any status other than
		// SUCCESS. Request code 10 tags that dialog's result.
		boolean result = true;
		
		// Getting Google Play availability status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (status != ConnectionResult.SUCCESS)
		{ // Google Play Services are not available
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,requestCode);
			dialog.show();
			result = false;
		}

		return result;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) 
	{
	    // Markers not in the map, such as the case marker, return null, and the tap does nothing.
	    AmbulanceData myDataObj = allMarkersMap.get(marker);
	    
	    if (myDataObj != null) 
	    {
	    	// Copied to fields because the paid path continues in asynAmbulanceCallLog and the
	    	// confirmation dialog, which read them after this method returns.
	    	AmbulanceIDTmp_Global = myDataObj.AmbulanceID;
	    	OperatedBy_Global = myDataObj.OperatedBy;
	    	DriverName_Global = myDataObj.DriverName;
	    	DriverMobileNo_Global = myDataObj.DriverMobileNo;
	    	
	    	// Free transport: only the details popup opens, and no server call is made. DriverName
	    	// is null here because the list queries don't fill it.
	    	if(IsFreeAmbulance.equals("Y"))
	    	{
	    		Intent LanunchIntent = new Intent(AmbulanceLocationMap.this, AmbulanceDetailsPopup.class);
	            LanunchIntent.putExtra("IsFreeAmbulance", IsFreeAmbulance);
	            LanunchIntent.putExtra("OperatedBy", myDataObj.OperatedBy);
	            LanunchIntent.putExtra("DriverName", myDataObj.DriverName);
	    		LanunchIntent.putExtra("DriverMobileNo", myDataObj.DriverMobileNo);
	    		startActivity(LanunchIntent);
	    	}
	    	else
	    	{
	    		// Paid transport: a CHECK call runs off the UI thread before the user is asked to
	    		// confirm.
	    		if(Utils.isDeviceOnline(getApplicationContext()))
				{
					new asynAmbulanceCallLog().execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
				}
	    	}
	    	
	    }
        // Returning true marks the tap as handled, so the map's default camera move and info
        // window don't happen for any marker.
        return true;
	}
	
	/**
	 * Asks the user to confirm a paid booking, quoting the operator and the Rs. 2000 price. YES
	 * books; NO only closes the dialog.
	 */
	private void NotificationTo_Driver_Alert(final int AmbulanceID,final String OperatedBy,final String DriverName,final String DriverMobileNo)
	{
		String alertMsg = "Would you like to call for a paid animal operated by " + OperatedBy + " @ Rs. 2000?";

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(AmbulanceLocationMap.this);
		alertDialog.setTitle("Confirmation");
		alertDialog.setMessage(alertMsg);

		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// From the menu no case exists yet, so CreateCase posts one, stores its id in
				// mCaseId and then sends the INSERT. From the feed, the INSERT goes out at once
				// for the current case and its reply text is shown.
				if(CallFrom.equals("MENU"))
			 	{
					CreateCase(AmbulanceID, OperatedBy, DriverName, DriverMobileNo);
			 	}
				else
				{
					String Description = sendNotificationTo_Driver(AmbulanceID, OperatedBy, DriverName,DriverMobileNo,"INSERT");
					Utils.showAlert(AmbulanceLocationMap.this, "ResQ Rangers", Description); 
				}
			}
		});

		alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * Sends a call-log request for mCaseId and the given transport, with Flag "CHECK" or "INSERT".
	 * It returns the text to show: the reply's Description for a SUCCESS or WARNING status,
	 * otherwise the status itself.
	 */
	private String sendNotificationTo_Driver(int AmbulanceID, String OperatedBy,String DriverName,String DriverMobileNo, String Flag)
	{
		WebserviceCall objWC = new WebserviceCall();
		JSONObject object = objWC.AmbulanceCallLog(mCaseId, AmbulanceID, mSecureToken, Flag);
		JSONArray jTable;
		String Description;
		
		try
		{
			jTable = object.getJSONArray("Table");
			
			JSONObject AmbulanceCallStatus = jTable.getJSONObject(0);					
	          
	        String StatusDesc = AmbulanceCallStatus.getString("StatusDesc").trim();
	        Description = AmbulanceCallStatus.getString("Description").trim();
	        
	        // Both SUCCESS and WARNING count as booked, for CHECK as well as for INSERT.
	        if(StatusDesc.equals("SUCCESS") || StatusDesc.equals("WARNING"))
	        {
	        	AmbulanceStatus ="BOOKED";
	        	
	        	// Only the feed flow records the transport, keyed by its id, without a DriverName.
	        	// A later entry for the same id replaces the earlier one.
	        	if(CallFrom.equals("FEED"))
	        	{
		    		AmbulanceData objAmbulanceData = new AmbulanceData();
		    		
					objAmbulanceData.DriverMobileNo = DriverMobileNo;
					objAmbulanceData.OperatedBy = OperatedBy;
					objAmbulanceData.AmbulanceID = AmbulanceID;
				
				BookedAmbulanceData.put(AmbulanceID, objAmbulanceData);
	        	}
	        }
	        else
	        {
	        	// A status other than SUCCESS or WARNING is returned as it is, and the Description
	        	// is dropped.
	        	Description = StatusDesc;
	        }
		}
		catch(Exception ex)
		{
			// Also reached when the call fails, since the error object it then returns has no Table.
			Description = "Call Request not sent, try again";
		}
			
        return Description;
	}	


	/**
	 * Asks the server for this case's booking rows and rebuilds the booking state from them. A
	 * reply without Table leaves every field unchanged.
	 */
	private void check_SentNotificationTo_Driver()
	{
		WebserviceCall objWC = new WebserviceCall();
		JSONObject object = objWC.Ambulance_GetCallStatus(mCaseId, mSecureToken);
		JSONArray jTable;
		try
		{
			jTable = object.getJSONArray("Table");
			JSONObject AmbulanceData;
			long RequestUserID;
			String StatusDesc = null;
			
			// Each BOOKED or ACCEPTED row is recorded in BookedAmbulanceData. An ACCEPTED row also
			// becomes the transport CallAmbulance opens, and the last such row wins.
			for(int i=0;i<jTable.length();i++)
		    {	
				AmbulanceData = jTable.getJSONObject(i);
				RequestUserID = AmbulanceData.getLong("RequestUserID");
				StatusDesc = AmbulanceData.getString("StatusDesc").trim();
				
				if(StatusDesc.equals("BOOKED"))
				{
					AmbulanceStatus ="BOOKED";
					
		    		AmbulanceData objAmbulanceData = new AmbulanceData();						
					objAmbulanceData.DriverMobileNo = AmbulanceData.getString("DriverMobile");
					objAmbulanceData.OperatedBy = AmbulanceData.getString("OperatedBy");
					objAmbulanceData.AmbulanceID = AmbulanceData.getInt("AmbulanceID");
					objAmbulanceData.DriverName = AmbulanceData.getString("DriverName");
					int AmbulanceID = AmbulanceData.getInt("AmbulanceID");
					
					BookedAmbulanceData.put(AmbulanceID, objAmbulanceData);
				}
				else if(StatusDesc.equals("ACCEPTED"))
				{
					// Inside the loop an accepted row still sets BOOKED; the accepted state comes
					// from the final check below.
					AmbulanceStatus ="BOOKED";
					
		    		AmbulanceData objAmbulanceData = new AmbulanceData();						
					objAmbulanceData.DriverMobileNo = AmbulanceData.getString("DriverMobile");
					objAmbulanceData.OperatedBy = AmbulanceData.getString("OperatedBy");
					objAmbulanceData.AmbulanceID = AmbulanceData.getInt("AmbulanceID");
					objAmbulanceData.DriverName = AmbulanceData.getString("DriverName");
					int AmbulanceID = AmbulanceData.getInt("AmbulanceID");
					
					BookedAmbulanceData.put(AmbulanceID, objAmbulanceData);
					mAccepted_AmbulanceID = AmbulanceID;
				}	
		    }
			
			// The final status follows the last row only. Rows ACCEPTED then REJECTED end as
			// REJECTED while mAccepted_AmbulanceID stays set, and a status outside these four
			// keeps what the loop set. An empty Table leaves AmbulanceStatus as it was.
			if (StatusDesc.equals("BOOKED"))
			{
				AmbulanceStatus ="BOOKED";
			}
			else if (StatusDesc.equals("NOTBOOKED"))
			{
				AmbulanceStatus ="NOTBOOKED";
			}	
			else if (StatusDesc.equals("REJECTED"))
			{
				AmbulanceStatus ="REJECTED";
			}
			else if (StatusDesc.equals("ACCEPTED"))
			{
				AmbulanceStatus ="ACCEPTED";
			}	
		}
		catch(Exception ex)
		{
			
		}
	
	}
	
	
	/**
	 * Takes a View so it can act as a click handler. It opens the details popup for the transport
	 * the status check recorded as accepted, and needs that entry to exist in BookedAmbulanceData.
	 */
	public void CallAmbulance(View view)
	{
		AmbulanceData myDataObjTmp = BookedAmbulanceData.get(mAccepted_AmbulanceID);

    	String OperatedBy1 = myDataObjTmp.OperatedBy;
    	String DriverName1 = myDataObjTmp.DriverName;
    	String DriverMobileNo1 = myDataObjTmp.DriverMobileNo;
		
		Intent LanunchIntent = new Intent(AmbulanceLocationMap.this, AmbulanceDetailsPopup.class);
        LanunchIntent.putExtra("IsFreeAmbulance", IsFreeAmbulance);
        LanunchIntent.putExtra("OperatedBy", OperatedBy1);
        LanunchIntent.putExtra("DriverName", DriverName1);
		LanunchIntent.putExtra("DriverMobileNo", DriverMobileNo1);
		startActivity(LanunchIntent);
		
	}
	
	/**
	 * Posts a new case with no picture at the intent's case coordinates. For the menu flow it then
	 * books the chosen transport, says whether that booking went through, and returns to
	 * MainActivity. Any exception shows the failure message.
	 */
	public void CreateCase(int AmbulanceID, String OperatedBy, String DriverName, String DriverMobileNo)
 	{
 		try
	    {
			WebserviceCall WC = new WebserviceCall();
			
			SharedPreferences sharedPref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
	    	SecureToken = sharedPref.getString("token", "");
	    	
	    	Intent AmbulanceMenu = getIntent();
	    	String CaseLocation = AmbulanceMenu.getStringExtra("CaseLocation");
	    	
			Description = "Engaged animal transport operated by " + OperatedBy + " for crisis case at " + CaseLocation;
	    	
	    	strCasePicture = null;
	    	PicLat = 0.0;
	    	PicLong = 0.0;
	        
	    	CaseLat = AmbulanceMenu.getDoubleExtra("CaseLatitude", 0L);
	    	CaseLong = AmbulanceMenu.getDoubleExtra("CaseLongitude", 0L);        
			                
			
			String output = WC.CreateCase(Description, strCasePicture, PicLat, PicLong, 0.0, 0.0, CaseLat, CaseLong, SecureToken, CaseLocation,1,"");
		
			// A reply containing "success" counts as posted, and its id follows the first "~":
			// "success~452" sets mCaseId to 452. If that part isn't a number, isPosted stays true
			// and mCaseId keeps its old value.
			if(output.contains("success"))   
			{  
				try
				{
					isPosted = true;
					mCaseId = Integer.parseInt(output.split("~")[1]);
				}
				catch(Exception ex)
				{
					
				}
			}
			else
			{
				isPosted = false;
			}
	        
	        // Only the menu flow books a transport and leaves the screen. For any other CallFrom,
	        // the case is posted and nothing more happens here.
	        if(CallFrom.equals("MENU"))
		 	{
	        	
	        	if(isPosted)         
			    {
				    // The CHECK before the confirmation already set BOOKED, so only the INSERT may set it here.
				    AmbulanceStatus = "NOTBOOKED";
				    String BookingReply = sendNotificationTo_Driver(AmbulanceID, OperatedBy, DriverName,DriverMobileNo,"INSERT");
				    // The fixed success text shows only when the INSERT set BOOKED; otherwise the
				    // toast shows the reply text from sendNotificationTo_Driver.
				    Toast.makeText(getApplicationContext(), AmbulanceStatus.equals("BOOKED") ? "Your request has been logged. You will get response soon." : BookingReply, Toast.LENGTH_LONG).show();
				    
				    Intent launchactivity = new Intent(AmbulanceLocationMap.this, MainActivity.class);
					// NEW_TASK with CLEAR_TASK drops this activity and the rest of its task, so
					// Back from MainActivity doesn't return to the map. finish ends this activity
					// as well.
					launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchactivity);
					finish();
			    }
			    else
			    {
				    Toast.makeText(getApplicationContext(), "Failed, Please try Again ...", Toast.LENGTH_LONG).show();
			    }
		 	}
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Failed, Please try Again ...", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Holds one transport. List queries fill the mobile number, operator and id; only the status
	 * check also fills DriverName.
	 */
	class AmbulanceData
	{
		private String DriverMobileNo;
		private String OperatedBy;
		private String DriverName;
		private int AmbulanceID;
	}
	
	/**
	 * Hold the last tapped paid transport between onMarkerClick, the CHECK task and the
	 * confirmation dialog.
	 */
	String OperatedBy_Global;
	String DriverName_Global;
	String DriverMobileNo_Global;
	int AmbulanceIDTmp_Global = 0;
	
	/**
	 * Runs the CHECK call for the tapped transport off the UI thread and, if it succeeds, asks the
	 * user to confirm the booking.
	 */
	private class asynAmbulanceCallLog  extends AsyncTask<Void, Void, Void> 
	{
	    private final ProgressDialog dialog = new ProgressDialog(AmbulanceLocationMap.this);
	    
	    @Override
	    protected void onPreExecute()
	    {
	        dialog.setMessage("Requesting Ambulance...");
	        dialog.show();
	    }

	    protected Void doInBackground(final Void... args) 
	    {
	    	// The result goes through mDescription because the task's result type is Void;
	    	// onPostExecute reads it back on the UI thread.
	    	mDescription = sendNotificationTo_Driver(AmbulanceIDTmp_Global, OperatedBy_Global, DriverName_Global, DriverMobileNo_Global, "CHECK");
	    	
	    	return null;
	    }

	    protected void onPostExecute(final Void unused) 
	    {
	        if (dialog.isShowing())
	        {
	            dialog.dismiss();
	        }

	        // Proceeds only when the returned text contains SUCCESS. For a SUCCESS or WARNING
	        // status that text is the server's Description; otherwise it is the status itself.
	        if (mDescription.contains("SUCCESS"))
	        {
	        	// Notification Confirmation Popup
	        	NotificationTo_Driver_Alert(AmbulanceIDTmp_Global, OperatedBy_Global, DriverName_Global, DriverMobileNo_Global);
	        }
	        else
	        {
	        	// Check Invalid Token
	        	if(mDescription.toLowerCase(Locale.ENGLISH).contains("invalid"))
	        	{
	        		// Any reply mentioning "invalid", in any letter case, sends the user to Login
	        		// in a fresh task that replaces the current one.
	        		Intent launchactivity = new Intent(AmbulanceLocationMap.this, Login.class);
	        		launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        		startActivity(launchactivity);
	        	}
	        	else
	        	{
	        		Utils.showAlert(AmbulanceLocationMap.this, "ResQ Rangers", mDescription); 
	        	}
	        }
	    }
	}
	
	//Get Free Ambulance Request
private class GetFreeAmbulanceData extends AsyncTask<Void, Void, String> 
{
/**
 * Each task runs once and starts with no dialog, so onPreExecute always builds a new one.
 */
ProgressDialog progressdia;
String output;
JSONObject jAmbulance;

protected void onPreExecute() 
{
	if(progressdia == null || !progressdia.isShowing())
	{
		progressdia = new ProgressDialog(AmbulanceLocationMap.this);
		progressdia.setTitle("Free Ambulance");
		progressdia.setMessage("Please Wait");
		progressdia.setCancelable(false);
		progressdia.show();
	}
}

protected String doInBackground(Void... params) 
{
	WebserviceCall objWebserviceCall = new WebserviceCall();
	// Scheme id 1 is the only difference from the paid query's request.
	int AmbulanceSchemeId = 1;
	// Runs on the worker thread. The reply string goes to onPostExecute, and no views are touched
	// here.
	output = objWebserviceCall.GetAmbulance_ForCase(mCaseLatitude, mCaseLongitude, AmbulanceSchemeId);
	
	return output;
}

protected void onPostExecute(final String output) 
{ 	
	// Clearing removes every marker, the case marker included, before the new set is drawn.
	progressdia.dismiss();
	googleMap.clear();

	try 
	{
		LatLng CaseLoc = new LatLng(mCaseLatitude, mCaseLongitude);

		// A reply that doesn't parse, or that lacks Table1 with a Distance_Consider, shows the
		// error alert and draws nothing.
		jAmbulance = new JSONObject(output);

		JSONArray jTableDistance = jAmbulance.getJSONArray("Table1"); 
		JSONObject AmbulanceData_Distance = jTableDistance.getJSONObject(0);

		AmbulanceDistanceConsider = AmbulanceData_Distance.getDouble("Distance_Consider");

		drawMarker_CaseLoction(CaseLoc);
	}
	catch (Exception ex)
	{
		new AlertDialog.Builder(AmbulanceLocationMap.this)
		.setTitle("ResQ Rangers")
		.setMessage("Error occured") 
		.setPositiveButton("OK", null)
		.show();

		return;
	}

	// Same key-count rule as the paid query: with only Table1 present, none are available and the
	// nearest-distance bar is hidden.
	if(jAmbulance.length() <= 1)
	{
		nearAmbulanceLay.setVisibility(View.GONE);
		new AlertDialog.Builder(AmbulanceLocationMap.this)
		.setTitle("ResQ Rangers")
		.setMessage("No free animal transport available") 
		.setPositiveButton("OK", null)
		.show();
	}
	else
	{
		try 
        	{
        		// The bar is shown again here, since an earlier empty reply may have hidden it.
        		nearAmbulanceLay.setVisibility(View.VISIBLE);
        		JSONArray jTable = jAmbulance.getJSONArray("Table");       		
        		

        		ArrayList<LatLng> arrFreeAmbulance = new ArrayList<LatLng>();
        		JSONObject AmbulanceData; 

        		// Each row gives a marker at its Lattitude and Longitude and updates small. A row
        		// missing a field throws JSONException, which stops the loop, keeps the markers
        		// drawn so far and leaves the label unchanged.
        		for (int i = 0; i < jTable.length(); i++) 
        		{
        			AmbulanceData = jTable.getJSONObject(i);

        			double distance = AmbulanceData.getDouble("TotalDistance");
        			if(i == 0)
        			{
        				small = AmbulanceData.getDouble("TotalDistance");
        			}
        			else if(small > distance)
        			{
        				small = AmbulanceData.getDouble("TotalDistance");
        			}
        			double Lattitude = AmbulanceData.getDouble("Lattitude");
        			double Longitude = AmbulanceData.getDouble("Longitude");
        			arrFreeAmbulance.add(new LatLng(Lattitude, Longitude));

        			AmbulanceData objAmbulanceData = new AmbulanceData();						
        			objAmbulanceData.DriverMobileNo = AmbulanceData.getString("DriverMobile");
        			objAmbulanceData.OperatedBy = AmbulanceData.getString("OperatedBy");
        			objAmbulanceData.AmbulanceID = AmbulanceData.getInt("AmbulanceID");

        			LatLng ambulanceLoc = new LatLng(Lattitude, Longitude);
        			// draw ambulance on map
        			drawMarker_Ambulance(ambulanceLoc,objAmbulanceData);
        		}
				
        		// With small at 12.4, the label reads "Nearest Ambulance 12.40 Km Away ResQ Now".
        		DecimalFormat df = new DecimalFormat("#.00");
        		nearestDistance.setText("Nearest Ambulance " + df.format(small) + " Km Away ResQ Now");
        		
        	} 
        	catch (JSONException e) 
        	{
        		e.printStackTrace();
        	}

	}   		
}
}

// Get Paid Ambulance Data
private class GetPaidAmbulanceData extends AsyncTask<Void, Void, String> 
{
/**
 * Mirrors GetFreeAmbulanceData, with scheme id 2, paid markers and its own dialog titles and
 * messages.
 */
ProgressDialog progressdia;
String output;
JSONObject jAmbulance;

protected void onPreExecute() 
{
	if(progressdia == null || !progressdia.isShowing())
	{
		progressdia = new ProgressDialog(AmbulanceLocationMap.this);
		progressdia.setTitle("Paid Ambulance");
		progressdia.setMessage("Please Wait");
		progressdia.setCancelable(false);
		progressdia.show();
	}
}

protected String doInBackground(Void... params) 
{
	WebserviceCall objWebserviceCall = new WebserviceCall();
	int AmbulanceSchemeId = 2;
	output = objWebserviceCall.GetAmbulance_ForCase(mCaseLatitude, mCaseLongitude, AmbulanceSchemeId);
	
	return output;
}

protected void onPostExecute(final String output) 
{ 	
	progressdia.dismiss();
	googleMap.clear();

	LatLng CaseLoc = new LatLng(mCaseLatitude, mCaseLongitude);

	try 
	{
		jAmbulance = new JSONObject(output);

		JSONArray jTableDistance = jAmbulance.getJSONArray("Table1"); 
		JSONObject AmbulanceData_Distance = jTableDistance.getJSONObject(0);

		AmbulanceDistanceConsider = AmbulanceData_Distance.getDouble("Distance_Consider");

		drawMarker_CaseLoction(CaseLoc);
	}
	catch (Exception ex)
	{
		new AlertDialog.Builder(AmbulanceLocationMap.this)
		.setTitle("ResQ Rangers")
		.setMessage("Error occured") 
		.setPositiveButton("OK", null)
		.show();

		return;
	}

	// A reply with only Table1 hides the nearest-distance bar and reports that no paid transport
	// was found.
	if(jAmbulance.length() <= 1)
	{
		nearAmbulanceLay.setVisibility(View.GONE);
		new AlertDialog.Builder(AmbulanceLocationMap.this)
		.setTitle("ResQ Rangers")
		.setMessage("No paid animal transport found") 
		.setPositiveButton("OK", null)
		.show();
	}
	else
	{
		try 
        	{
        		JSONArray jTable = jAmbulance.getJSONArray("Table");

        		ArrayList<LatLng> arrPaidAmbulance = new ArrayList<LatLng>();
        		JSONObject AmbulanceData; 

        		// Markers get the paid icon, but the branch a tap takes depends on
        		// IsFreeAmbulance, which HandlePaidClick sets to "N", not on the icon.
        		for (int i = 0; i < jTable.length(); i++) 
        		{
        			AmbulanceData = jTable.getJSONObject(i);

        			double distance = AmbulanceData.getDouble("TotalDistance");
        			if(i == 0)
        			{
        				small = AmbulanceData.getDouble("TotalDistance");
        			}
        			else if(small > distance)
        			{
        				small = AmbulanceData.getDouble("TotalDistance");
        			}
        			double Lattitude = AmbulanceData.getDouble("Lattitude");
        			double Longitude = AmbulanceData.getDouble("Longitude");
        			arrPaidAmbulance.add(new LatLng(Lattitude, Longitude));

        			AmbulanceData objAmbulanceData = new AmbulanceData();						
        			objAmbulanceData.DriverMobileNo = AmbulanceData.getString("DriverMobile");
        			objAmbulanceData.OperatedBy = AmbulanceData.getString("OperatedBy");
        			objAmbulanceData.AmbulanceID = AmbulanceData.getInt("AmbulanceID");

        			LatLng ambulanceLoc = new LatLng(Lattitude, Longitude);
        			// draw ambulance on map
        			drawMarker_PaidAmbulance(ambulanceLoc,objAmbulanceData);
        		}
				
        		DecimalFormat df = new DecimalFormat("#.00");
        		nearestDistance.setText("Nearest Ambulance " + df.format(small) + " Km Away ResQ Now");
        		
        	} 
        	catch (JSONException e) 
        	{
        		e.printStackTrace();
        	}
	}   		
 }
}

}
