/*
 * Shows a map centred on the device's current position, used as the case location, and fills it
 * with free or paid animal-transport markers fetched through WebserviceCall, then lets the user
 * request a paid vehicle. onCreateView reads the saved token and the launching intent's CallFrom
 * and CaseId, takes a location fix, loads the case's existing bookings on a FEED launch, wires the
 * free/paid toggle and finally initialises the map, which picks the first list to load. Tapping a
 * paid marker copies its details into the *_Global fields and sends a CHECK request on a worker
 * thread. After a YES it either posts a new case and sends INSERT (MENU) or sends INSERT for the
 * existing case (FEED). The mode strings IsFreeAmbulance, CallFrom and AmbulanceStatus, the case
 * coordinates and the marker-to-data map are shared by all these steps.
 */
package com.renvarix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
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
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own marker-click listener; each drawMarker_* call registers it so
 * onMarkerClick can look up the vehicle behind a tapped marker.
 */
public class AmbulanceLocationMapFragment extends Fragment implements
		GoogleMap.OnMarkerClickListener {
	/**
	 * Set once by initilizeMap and stays null if getMap returns null, in which case the later map
	 * calls throw.
	 */
	private GoogleMap googleMap;
	/**
	 * Root view inflated in onCreateView; still null if Play services were missing, and
	 * onCreateView then returns it as it is.
	 */
	View v;
	/**
	 * Holds the most recent free-transport marker drawn by drawMarker_Ambulance; the paid variant
	 * uses a local variable instead.
	 */
	Marker marker;
	private Marker AmbulanceMarker;
	private LocationListener locationListener;

	/**
	 * Comes from the intent's CaseId extra (0 when absent) and is replaced by the id parsed from
	 * CreateCase's reply; the status query and every CHECK/INSERT call send it.
	 */
	private int mCaseId = 0;
	/**
	 * Filled from the location fix in setValues; they stay 0.0 when no fix was found, which makes
	 * initilizeMap treat the case location as missing.
	 */
	private double mCaseLatitude = 0.0, mCaseLongitude = 0.0;
	/**
	 * Overwritten from the UserDetails preferences in SetParameters, so the "0" default is only
	 * seen if that never runs.
	 */
	private String mSecureToken = "0";
	private long mUserId = 0;
	private String mDescription = "";
	/**
	 * Geocoded address of the case position, sent as the CaseLocation in CreateCase; null when
	 * setValues got no fix.
	 */
	private String mcaseLocation;
	/**
	 * "Y" while the free list is selected and "N" for paid; onMarkerClick uses it to choose
	 * between opening the popup and starting a paid request.
	 */
	private String IsFreeAmbulance = "Y";
	/**
	 * "MENU" or "FEED"; a missing extra or a failed location lookup falls back to "MENU".
	 */
	private String CallFrom = "MENU";
	/**
	 * Set to BOOKED, NOTBOOKED, REJECTED or ACCEPTED from server replies; only ACCEPTED makes the
	 * call button visible in HandlePaidClick.
	 */
	private String AmbulanceStatus = "NOTBOOKED";

	/**
	 * Shared between GetPaidAmbulanceData runs so a second run does not open another dialog while
	 * one is showing.
	 */
	private ProgressDialog progressdia;
	/**
	 * The two toggle images are enabled opposite to the current mode: the selected one is disabled
	 * so it can't be clicked again, the other stays clickable.
	 */
	ImageView imgv_Ambulancefree, imgv_AmbulancePaid;
	Drawable Drawable_ambulance_free, Drawable_ambulance_paid,
			Drawable_ambulance_free_active, Drawable_ambulance_paid_active;
	/**
	 * Id of the vehicle whose request the server reports as ACCEPTED; CallAmbulance uses it as the
	 * key into BookedAmbulanceData.
	 */
	private int mAccepted_AmbulanceID = 0;
	/**
	 * Replaced by Distance_Consider from the first row of Table1 each time a list is loaded.
	 */
	private double AmbulanceDistanceConsider = 10000;

	/**
	 * Links each drawn vehicle marker to its details; the case marker is never added, so
	 * onMarkerClick finds nothing for it.
	 */
	private Map<Marker, AmbulanceData> allMarkersMap = new HashMap<Marker, AmbulanceData>();

	/**
	 * Vehicles booked for this case, keyed by AmbulanceID, so a repeated id replaces the earlier
	 * entry.
	 */
	private Map<Integer, AmbulanceData> BookedAmbulanceData = new HashMap<Integer, AmbulanceData>();

	/**
	 * Hidden at start and in free mode; HandlePaidClick shows it only for an ACCEPTED status.
	 */
	Button btnCallAmbulance;

	// details of the ambulance whose marker was clicked last
	int AmbulanceIDTmp_Global = 0;
	/**
	 * asynAmbulanceCallLog reads these fields from its worker thread instead of taking them as
	 * arguments, so they must be set before it is executed.
	 */
	String OperatedBy_Global;
	String DriverName_Global;
	String DriverMobileNo_Global;

	// case details posted by CreateCase
	String SecureToken;
	/**
	 * CreateCase fills these public fields just before posting and leaves them set afterwards.
	 */
	public String Description;
	public String strCasePicture;
	public double PicLat = 0.0;
	public double PicLong = 0.0;
	public double CaseLat = 0.0;
	public double CaseLong = 0.0;
	public boolean isPosted = false;
	public long CaseId = 0L;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Any progress bar left open through Utils is closed first; a failure there is ignored so
		// the view is still built.
		try {
			Utils.EndProgressBar();
		}
		catch (Exception e) {

		}
		// Without Play services the error dialog is shown and v is returned as it is, null on
		// first creation, so the fragment gets no view.
		if (!isGooglePlayServicesAvailable()) {
			return v;
		}
		
		// Every step below sits in one try: an exception, such as parseLong on an empty UserId,
		// skips the remaining setup and still returns whatever v holds.
		try {
			v = inflater.inflate(R.layout.ambulance_location_map, container,
					false);
			getActivity().setTitle("News Feeds");
			setHasOptionsMenu(true);
			// SetParameters must run first: it supplies CallFrom, mCaseId, the token and the case
			// coordinates that the status check and initilizeMap read.
			SetParameters();
			// Only a FEED launch refers to an existing case, so only then are its bookings
			// fetched, synchronously on this thread, before the map is built.
			if (CallFrom.equals("FEED"))
				check_SentNotificationTo_Driver();

			imgv_Ambulancefree = (ImageView) v
					.findViewById(R.id.imgv_Ambulancefree);
			imgv_AmbulancePaid = (ImageView) v
					.findViewById(R.id.imgv_AmbulancePaid);

			// The free icon uses the same image in both states; only the paid icon switches, from
			// off_service to paid_service_map1 when selected.
			Drawable_ambulance_free = getResources().getDrawable(
					R.drawable.free_service_map1);

			Drawable_ambulance_paid = getResources().getDrawable(
					R.drawable.off_service);

			Drawable_ambulance_free_active = getResources().getDrawable(
					R.drawable.free_service_map1);

			Drawable_ambulance_paid_active = getResources().getDrawable(
					R.drawable.paid_service_map1);

			// Hidden here because only HandlePaidClick decides, from AmbulanceStatus, whether it
			// should show.
			btnCallAmbulance = (Button) v.findViewById(R.id.btnCallAmbulance);
			btnCallAmbulance.setVisibility(View.GONE);
			// The layout's android:onClick would look for CallAmbulance on the host activity.
			btnCallAmbulance.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					CallAmbulance(view);
				}
			});

			// The starting state matches free mode; initilizeMap may switch to paid straight away
			// for a MENU launch.
			imgv_Ambulancefree.setEnabled(false);
			imgv_AmbulancePaid.setEnabled(true);

			// Both toggle handlers check connectivity first and only show a toast when offline,
			// leaving the current markers on the map.
			imgv_Ambulancefree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Utils.isDeviceOnline(getActivity())) {
						HandleFreeClick();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.NoInternet), Toast.LENGTH_SHORT)
								.show();
					}
				}

			});

			imgv_AmbulancePaid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Utils.isDeviceOnline(getActivity())) {
						HandlePaidClick();
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.NoInternet), Toast.LENGTH_SHORT)
								.show();
					}
				}

			});

			// Runs last because it may call HandlePaidClick or getFreeAmbulance, which need the
			// views, drawables and case coordinates set above.
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * The token and user id come from the UserDetails preferences; a missing UserId gives an empty
	 * string, and parseLong then throws into onCreateView's catch.
	 */
	private void SetParameters() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"UserDetails", Context.MODE_PRIVATE);
		mSecureToken = sharedPref.getString("token", ""); // getting string
		mUserId = Long
				.parseLong(sharedPref.getString("UserId", ""));

		Intent CaseIntent = getActivity().getIntent();
		CallFrom = CaseIntent.getStringExtra("CallFrom");

		if (CallFrom == null)
			CallFrom = "MENU";

		// CaseId defaults to 0 when the extra is missing; CreateCase later replaces it for MENU
		// launches.
		mCaseId = CaseIntent.getIntExtra("CaseId", 0);

		setValues();
	}

	/**
	 * Uses the device's current position as the case location and geocodes it into mcaseLocation.
	 * With no fix only an alert is shown and the coordinates stay 0.0. On an exception a toast is
	 * shown and CallFrom falls back to MENU, so a FEED launch then skips the booking check and
	 * gets the menu layout.
	 */
	private void setValues() {
		Location loc;
		try {
			loc = Utils.GetLatitudeLongitude(getActivity());
			if (loc == null) {
				Utils.showAlert(getActivity(), "ResQ Rangers",
						"Turn on GPS or network and then try Again");
			} else {

				mCaseLatitude = loc.getLatitude();
				mCaseLongitude = loc.getLongitude();

				LatLng Alatlng = new LatLng(mCaseLatitude, mCaseLongitude);
				mcaseLocation = getLocAddress(Alatlng);
			}
		} catch (Exception e) {
			Utils.showToast(getActivity(),
					getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			CallFrom = "MENU";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the default handler for every thread in the process and stays after the
		// fragment is gone. Uncaught exceptions are logged and handed on to the platform's
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread paramThread,
					Throwable paramThrowable) {
				// The tag joins "Error" with element 2 of the current thread's stack trace;
				// String.valueOf turns a null message into "null" instead of throwing.
				Log.e("Error"
						+ Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
			}
		});
	}

	/**
	 * Loads the existing requests for mCaseId with a synchronous call. Each BOOKED or ACCEPTED row
	 * is stored in BookedAmbulanceData, and an ACCEPTED row also sets mAccepted_AmbulanceID.
	 * Afterwards AmbulanceStatus follows the last row only: rows ACCEPTED then REJECTED set BOOKED
	 * in the loop, store the accepted id, and end with REJECTED. A null reply, an empty table
	 * (StatusDesc stays null) or a missing key throws into the silent catch, keeping whatever
	 * status was set so far.
	 */
	private void check_SentNotificationTo_Driver() {
		String StatusDesc = null;

		WebserviceCall objWC = new WebserviceCall();
		JSONObject object = objWC
				.Ambulance_GetCallStatus(mCaseId, mSecureToken);

		try {

			JSONArray jTable = object.getJSONArray("Table");

			for (int i = 0; i < jTable.length(); i++) {
				JSONObject AmbulanceData = jTable.getJSONObject(i);
				long RequestUserID = AmbulanceData.getLong("RequestUserID");
				StatusDesc = AmbulanceData.getString("StatusDesc").trim();

				// BOOKED and ACCEPTED rows fill the same fields; unlike the list loaders, these
				// rows also carry DriverName.
				if (StatusDesc.equals("BOOKED")) {
					AmbulanceStatus = "BOOKED";

					AmbulanceData objAmbulanceData = new AmbulanceData();
					objAmbulanceData.DriverMobileNo = AmbulanceData
							.getString("DriverMobile");
					objAmbulanceData.OperatedBy = AmbulanceData
							.getString("OperatedBy");
					objAmbulanceData.AmbulanceID = AmbulanceData
							.getInt("AmbulanceID");
					objAmbulanceData.DriverName = AmbulanceData
							.getString("DriverName");

					int AmbulanceID = AmbulanceData.getInt("AmbulanceID");

					BookedAmbulanceData.put(AmbulanceID, objAmbulanceData);

				} else if (StatusDesc.equals("ACCEPTED")) {
					AmbulanceStatus = "BOOKED";

					AmbulanceData objAmbulanceData = new AmbulanceData();
					objAmbulanceData.DriverMobileNo = AmbulanceData
							.getString("DriverMobile");
					objAmbulanceData.OperatedBy = AmbulanceData
							.getString("OperatedBy");
					objAmbulanceData.AmbulanceID = AmbulanceData
							.getInt("AmbulanceID");
					objAmbulanceData.DriverName = AmbulanceData
							.getString("DriverName");

					int AmbulanceID = AmbulanceData.getInt("AmbulanceID");

					BookedAmbulanceData.put(AmbulanceID, objAmbulanceData);

					// With several ACCEPTED rows the last one wins.
					mAccepted_AmbulanceID = AmbulanceID;
				}
			}

			// A last status other than these four leaves the value set in the loop.
			if (StatusDesc.equals("BOOKED"))
				AmbulanceStatus = "BOOKED";
			else if (StatusDesc.equals("NOTBOOKED"))
				AmbulanceStatus = "NOTBOOKED";
			else if (StatusDesc.equals("REJECTED"))
				AmbulanceStatus = "REJECTED";
			else if (StatusDesc.equals("ACCEPTED"))
				AmbulanceStatus = "ACCEPTED";
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the details popup for the accepted vehicle. The button is visible only when
	 * AmbulanceStatus is ACCEPTED, which check_SentNotificationTo_Driver sets only after storing
	 * that row and its id, so the lookup finds an entry.
	 */
	public void CallAmbulance(View view) {
		AmbulanceData myDataObjTmp = BookedAmbulanceData.get(mAccepted_AmbulanceID);
		String OperatedBy = myDataObjTmp.OperatedBy;
		String DriverName = myDataObjTmp.DriverName;
		String DriverMobileNo = myDataObjTmp.DriverMobileNo;

		Intent LanunchIntent = new Intent(
				getActivity(), AmbulanceDetailsPopup.class);
		LanunchIntent.putExtra("IsFreeAmbulance", IsFreeAmbulance);
		LanunchIntent.putExtra("OperatedBy", OperatedBy);
		LanunchIntent.putExtra("DriverName", DriverName);
		LanunchIntent.putExtra("DriverMobileNo", DriverMobileNo);
		startActivity(LanunchIntent);
	}

	/**
	 * Switches to free mode and loads the free list synchronously, so the progress dialog and the
	 * disabled map layout last exactly as long as that call; getFreeAmbulance reports its own
	 * parse and network errors with alerts.
	 */
	private void HandleFreeClick() {
		imgv_Ambulancefree.setEnabled(false);
		imgv_AmbulancePaid.setEnabled(true);
		IsFreeAmbulance = "Y";
		btnCallAmbulance.setVisibility(View.GONE);
		imgv_AmbulancePaid.setImageDrawable(Drawable_ambulance_paid);
		imgv_Ambulancefree.setImageDrawable(Drawable_ambulance_free_active);

		ProgressDialog dialog = null;

		LinearLayout LiLymapAmbulanceLoc = (LinearLayout) v
				.findViewById(R.id.LiLymapAmbulanceLoc);

		try {
			dialog = ProgressDialog.show(getActivity(),
					"Please wait...", "Retrieving free animal transport ...",
					true);
			LiLymapAmbulanceLoc.setEnabled(false);
			getFreeAmbulance();
			dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
		} catch (Exception e1) {
			dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
			e1.getMessage();
			Toast.makeText(
					getActivity(),
					"Unable to find free animal transport, try again",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the map's markers with the free vehicles (scheme id 1) near the case position. The
	 * reply must hold Table1, whose first row gives Distance_Consider, and only then is the case
	 * marker drawn. If that part fails to parse, "Error occured" is shown and the method returns
	 * with the map empty.
	 */
	private void getFreeAmbulance() {
		// clearing map
		googleMap.clear();
		JSONObject jAmbulance;

		// setting case location
		LatLng CaseLoc = new LatLng(mCaseLatitude, mCaseLongitude);
		WebserviceCall objWebserviceCall = new WebserviceCall();
		int AmbulanceSchemeId = 1;
		String output = objWebserviceCall.GetAmbulance_ForCase(mCaseLatitude,
				mCaseLongitude, AmbulanceSchemeId);

		try {
			jAmbulance = new JSONObject(output);
			JSONArray jTableDistance = jAmbulance.getJSONArray("Table1");
			{
				JSONObject AmbulanceData = jTableDistance.getJSONObject(0);

				AmbulanceDistanceConsider = AmbulanceData
						.getDouble("Distance_Consider");

				// drawing case location on map
				drawMarker_CaseLoction(CaseLoc);
			}
		} catch (Exception e) {
			Utils.showAlert(getActivity(), "ResQ Rangers",
					"Error occured");
			return;
		}

		// JSONObject.length counts top-level keys, so a reply holding only Table1 has no Table of
		// vehicles: {"Table1":[...]} has length 1 and shows the alert, while adding "Table" makes
		// it 2 and the markers are drawn.
		if (jAmbulance.length() <= 1) {
			Utils.showAlert(getActivity(), "ResQ Rangers",
					"No free animal transport available");
		} else {
			try {
				JSONArray jTable = jAmbulance.getJSONArray("Table");

				// dynamic loading of markers
				ArrayList<LatLng> arrFreeAmbulance = new ArrayList<LatLng>();

				for (int i = 0; i < jTable.length(); i++) {
					JSONObject AmbulanceData = jTable.getJSONObject(i);
					double Lattitude = AmbulanceData
							.getDouble("Lattitude");
					double Longitude = AmbulanceData
							.getDouble("Longitude");
					arrFreeAmbulance
							.add(new LatLng(Lattitude, Longitude));

					// DriverName is not read here, so these markers pass a null DriverName to the
					// popup.
					AmbulanceData objAmbulanceData = new AmbulanceData();
					objAmbulanceData.DriverMobileNo = AmbulanceData
							.getString("DriverMobile");
					objAmbulanceData.OperatedBy = AmbulanceData
							.getString("OperatedBy");
					objAmbulanceData.AmbulanceID = AmbulanceData
							.getInt("AmbulanceID");

					LatLng ambulanceLoc = new LatLng(Lattitude,
							Longitude);
					// A JSONException in a later row stops the loop but keeps the markers already
					// drawn.
					drawMarker_Ambulance(ambulanceLoc, objAmbulanceData);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// drawing case location on map
	private void drawMarker_CaseLoction(LatLng point) {
		// The marker title is the geocoded address, shown at once by showInfoWindow; any failure,
		// such as a null map, is swallowed and no case marker appears.
		try {
			// Creating an instance of MarkerOptions
			MarkerOptions markerOptions = new MarkerOptions();
			// Setting latitude and longitude for the marker
			markerOptions.position(point).title(getLocAddress(point))
					.draggable(true).flat(true);

			// Setting marker icon
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.resque_now_location));

			Marker m = googleMap.addMarker(
					markerOptions);
			m.showInfoWindow();
		} catch (Exception e) {

		}
	}

	public String getLocAddress(LatLng latlong) {
		String filterAddress = "", Address = "";
		Geocoder geoCoder = new Geocoder(getActivity(),
				Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = geoCoder.getFromLocation(latlong.latitude,
					latlong.longitude, 1);

			// A null list throws here and is caught below, so the method returns "".
			if (addresses.size() > 0)

			{
				for (int index = 0; index <= addresses.get(0)
						.getMaxAddressLineIndex(); index++)
					Address += addresses.get(0).getAddressLine(index) + " ";
				filterAddress = Address;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return filterAddress;
	}

	// drawing ambulance on map
	private void drawMarker_Ambulance(LatLng point,
			AmbulanceData objAmbulanceData) {
		// Creating an instance of MarkerOptions
		MarkerOptions markerOptions = new MarkerOptions();

		// Setting latitude and longitude for the marker
		markerOptions.position(point);

		// Setting marker icon
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ambulance_icon));

		// setOnMarkerClickListener replaces any earlier listener, so calling it per marker still
		// leaves this fragment as the one listener.
		googleMap.setOnMarkerClickListener(this);
		// The marker returned by addMarker is the key onMarkerClick later looks up.
		marker = googleMap.addMarker(markerOptions);
		allMarkersMap.put(marker, objAmbulanceData);
	}

	// drawing paid ambulance on map
	private void drawMarker_PaidAmbulance(LatLng point,
			AmbulanceData objAmbulanceData) {
		// Creating an instance of MarkerOptions
		MarkerOptions markerOptions = new MarkerOptions();

		// Setting latitude and longitude for the marker
		markerOptions.position(point);

		// Setting marker icon
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.paid_service_ambulance));

		googleMap.setOnMarkerClickListener(this);
		Marker marker = googleMap.addMarker(markerOptions);
		allMarkersMap.put(marker, objAmbulanceData);
	}

	/**
	 * Does nothing when googleMap is already set, so the map is built once per fragment instance.
	 * It also chooses the first list: a MENU launch with a case position hides the free option and
	 * loads paid, a FEED launch loads free, and without a usable position the free list is loaded
	 * for the stored coordinates with a toast.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			googleMap = getMapFragment().getMap();
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getActivity(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
			else {
				googleMap.setMyLocationEnabled(false);
				
				// Getting LocationManager object from System Service
				// LOCATION_SERVICE
				LocationManager locationManager = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);

				// Creating a criteria object to retrieve provider
				Criteria criteria = new Criteria();

				// Getting the name of the best provider
				String provider = locationManager.getBestProvider(criteria,
						true);

				// centering on case location if present
				if (mCaseLatitude > 0 && mCaseLongitude > 0) {
					// Reached only when both coordinates are positive: 19.07, 72.87 passes, while
					// a missing fix (0.0, 0.0) or a southern or western position such as -33.8,
					// 151.2 goes to the else branch.
					ImageView imgViewFreeAmbulance = (ImageView) v
							.findViewById(R.id.imgv_Ambulancefree);

					// For MENU the paid list is selected at once and the free column hidden,
					// leaving the paid choice centred.
					if (CallFrom.equals("MENU")) {
						imgViewFreeAmbulance.setVisibility(View.GONE);
						HandlePaidClick();

						LinearLayout layout = (LinearLayout) v
								.findViewById(R.id.lly_Main);

						LinearLayout lly_free = (LinearLayout) v
								.findViewById(R.id.lly_free);
						LinearLayout linearPaid = (LinearLayout) v
								.findViewById(R.id.lly_Paid);

						lly_free.setVisibility(View.GONE);
						linearPaid.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
					} else {
						// getFreeAmbulance runs synchronously, while the paid path only starts an
						// AsyncTask, so paid markers may arrive after the camera animation starts.
						getFreeAmbulance();
					}

					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target((new LatLng(mCaseLatitude, mCaseLongitude)))
							.zoom(12).build();

					googleMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				} else {
					getFreeAmbulance();

					Toast.makeText(getActivity(), "Case location not found",
							Toast.LENGTH_SHORT).show();
				}

				// Setting up listener for location changed, removed again in onDestroy
				locationListener = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {

					}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}
				};

				// The listener's callbacks are empty, so the updates every 20000 ms change no
				// state here; getBestProvider with enabledOnly true can return null, and a null
				// provider makes this call throw into onCreateView's catch.
				locationManager.requestLocationUpdates(provider, 20000, 0,
						locationListener);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates are removed only when initilizeMap got far enough to create the listener.
		if (locationListener != null)
			((LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * Below Lollipop the map fragment is looked up in the activity's fragment manager, from
	 * Lollipop on in this fragment's child manager, so the mapAmbulanceLoc fragment must be
	 * registered with the manager the running version uses.
	 */
	private MapFragment getMapFragment() {
		FragmentManager fm = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			fm = getFragmentManager();
		} else {
			fm=getChildFragmentManager();
		}
		return (MapFragment) fm.findFragmentById(R.id.mapAmbulanceLoc);
	}

	/**
	 * Switches to paid mode. Unlike the free path, getPaidAmbulance only clears the map and starts
	 * GetPaidAmbulanceData, so this dialog is dismissed almost at once and the task's own
	 * progressdia covers the load.
	 */
	private void HandlePaidClick() {
		imgv_Ambulancefree.setEnabled(true);
		imgv_AmbulancePaid.setEnabled(false);
		IsFreeAmbulance = "N";

		// ACCEPTED is set only by check_SentNotificationTo_Driver, which runs only for FEED
		// launches, so the button appears only for a case that already has an accepted request.
		if (AmbulanceStatus.equals("ACCEPTED"))
			btnCallAmbulance.setVisibility(View.VISIBLE);
		else
			btnCallAmbulance.setVisibility(View.GONE);

		imgv_AmbulancePaid.setImageDrawable(Drawable_ambulance_paid_active);
		imgv_Ambulancefree.setImageDrawable(Drawable_ambulance_free);

		ProgressDialog dialog = null;

		LinearLayout LiLymapAmbulanceLoc = (LinearLayout) v
				.findViewById(R.id.LiLymapAmbulanceLoc);

		try {
			dialog = ProgressDialog.show(getActivity(),
					"Please wait...", "Retrieving paid animal transport ...",
					true);
			LiLymapAmbulanceLoc.setEnabled(false);
			getPaidAmbulance();
			dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
		} catch (Exception e) {
			dialog.dismiss();
			LiLymapAmbulanceLoc.setEnabled(true);
			e.getMessage();
			Toast.makeText(getActivity(),
					"Unable to find paid animal transport, try again",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getPaidAmbulance() {
		// clearing map
		googleMap.clear();

		new GetPaidAmbulanceData().execute();
	}

	/**
	 * Handles taps on vehicle markers; the case marker has no entry, so its tap does nothing.
	 * Returning true consumes every tap, so the map's default info window and camera move never
	 * happen.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		AmbulanceData myDataObj = allMarkersMap.get(marker);
		if (myDataObj != null) {
			AmbulanceIDTmp_Global = myDataObj.AmbulanceID;
			OperatedBy_Global = myDataObj.OperatedBy;
			DriverName_Global = myDataObj.DriverName;
			DriverMobileNo_Global = myDataObj.DriverMobileNo;

			// Free vehicles open the details popup directly; paid ones have their details copied
			// into the *_Global fields first and then run a CHECK request.
			if (IsFreeAmbulance.equals("Y")) {
				Intent LanunchIntent = new Intent(
						getActivity(), AmbulanceDetailsPopup.class);
				LanunchIntent.putExtra("IsFreeAmbulance", IsFreeAmbulance);
				LanunchIntent.putExtra("OperatedBy", myDataObj.OperatedBy);
				LanunchIntent.putExtra("DriverName", myDataObj.DriverName);
				LanunchIntent.putExtra("DriverMobileNo",
						myDataObj.DriverMobileNo);
				startActivity(LanunchIntent);
			} else {
				if (Utils.isDeviceOnline(getActivity()))
					new asynAmbulanceCallLog()
							.execute();
				else {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.NoInternet), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		return true;
	}

	/**
	 * Sends a CHECK request for the vehicle in the *_Global fields on a worker thread and acts on
	 * the result in onPostExecute. The dialog is built when the task is created, which is on the
	 * UI thread in onMarkerClick.
	 */
	private class asynAmbulanceCallLog extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Requesting Ambulance...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// sendNotificationTo_Driver also writes AmbulanceStatus and, for FEED,
			// BookedAmbulanceData from this worker thread.
			mDescription = sendNotificationTo_Driver(AmbulanceIDTmp_Global,
					OperatedBy_Global, DriverName_Global, DriverMobileNo_Global,
					"CHECK");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// On SUCCESS or WARNING the returned text is the server's Description, so this tests
			// the description's wording rather than StatusDesc; a description without "SUCCESS"
			// ends in the alert below.
			if (mDescription.contains("SUCCESS")) {
				NotificationTo_Driver_Alert(AmbulanceIDTmp_Global,
						OperatedBy_Global, DriverName_Global,
						DriverMobileNo_Global);
			} else {
				// Any reply containing "invalid" in any letter case sends the user to Login in a
				// fresh task.
				if (mDescription.toLowerCase(Locale.ENGLISH).contains(
						"invalid")) {
					Intent launchactivity = new Intent(
							getActivity(), Login.class);
					launchactivity
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchactivity);
				} else
					Utils.showAlert(getActivity(), "ResQ Rangers",
							mDescription);
			}
		}
	}

	/**
	 * Sends one CHECK or INSERT request for mCaseId and returns text for the user: the server's
	 * Description on SUCCESS or WARNING, otherwise the StatusDesc itself. Only the first row of
	 * Table is read. A null reply or a missing key returns the fixed retry message and leaves the
	 * state untouched. It runs synchronously on the caller's thread.
	 */
	private String sendNotificationTo_Driver(int AmbulanceID,
			String OperatedBy, String DriverName, String DriverMobileNo,
			String Flag) {
		String Description;

		WebserviceCall objWC = new WebserviceCall();
		JSONObject object = objWC.AmbulanceCallLog(mCaseId,
				AmbulanceID, mSecureToken, Flag);

		try {
			JSONArray jTable = object.getJSONArray("Table");
			JSONObject AmbulanceCallStatus = jTable.getJSONObject(0);

			String StatusDesc = AmbulanceCallStatus.getString("StatusDesc")
					.trim();
			Description = AmbulanceCallStatus.getString("Description").trim();

			// Both outcomes count as booked; for FEED the vehicle is also recorded, without
			// DriverName.
			if (StatusDesc.equals("SUCCESS") || StatusDesc.equals("WARNING")) {
				AmbulanceStatus = "BOOKED";
				if (CallFrom.equals("FEED")) {
					AmbulanceData objAmbulanceData = new AmbulanceData();
					objAmbulanceData.DriverMobileNo = DriverMobileNo;
					objAmbulanceData.OperatedBy = OperatedBy;
					objAmbulanceData.AmbulanceID = AmbulanceID;

					BookedAmbulanceData.put(AmbulanceID, objAmbulanceData);
				}
			} else {
				Description = StatusDesc;
			}
		} catch (Exception e) {
			Description = "Call Request not sent, try again";
		}
		return Description;
	}

	/**
	 * Asks for confirmation at a fixed Rs. 2000 price. YES on a MENU launch posts a new case first
	 * through CreateCase; for FEED it sends the INSERT for the existing case directly on the UI
	 * thread and shows the reply.
	 */
	private void NotificationTo_Driver_Alert(final int AmbulanceID,
			final String OperatedBy, final String DriverName,
			final String DriverMobileNo) {
		String alertMsg = "Would you like to call for a paid animal transport operated by "
				+ OperatedBy + " @ Rs. 2000?";

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("Confirmation");

		// Setting Dialog Message
		alertDialog.setMessage(alertMsg);

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (CallFrom.equals("MENU"))
							CreateCase(AmbulanceID, OperatedBy, DriverName,
									DriverMobileNo);
						else {
							String Description = sendNotificationTo_Driver(
									AmbulanceID, OperatedBy, DriverName,
									DriverMobileNo, "INSERT");
							Utils.showAlert(getActivity(), "ResQ Rangers",
									Description);
						}
					}
				});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Posts a new case at the stored position and, if that succeeds, books the chosen vehicle with
	 * INSERT and restarts MainActivity. A null reply or any other exception ends in the failure
	 * toast.
	 */
	public void CreateCase(int AmbulanceID, String OperatedBy, String DriverName,
			String DriverMobileNo) {
		try {
			WebserviceCall WC = new WebserviceCall();
			SharedPreferences sharedPref = getActivity()
					.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
			SecureToken = sharedPref.getString("token", ""); // getting string

			// If setValues found no fix, this is null and the description ends in "null".
			String CaseLocation = mcaseLocation;
			
			Description = "Engaged animal transport operated by " + OperatedBy+" for crisis case at " + CaseLocation ;
			
			strCasePicture = null;
			PicLat = 0;
			PicLong = 0;
			// The case is where the device was found when this map opened.
			CaseLat = mCaseLatitude;
			CaseLong = mCaseLongitude;

			// posting crisis detail
			String output = WC.CreateCase(Description, strCasePicture, PicLat,
					PicLong, 0.0, 0.0, CaseLat, CaseLong,
					SecureToken, CaseLocation, 1, "");

				// The match is case-sensitive on "success"; the new id is the text after the first
				// "~", so "success~482" gives 482. If parsing fails, isPosted stays true and the
				// old mCaseId is kept.
				if (output.contains("success")) {
					try {
						isPosted = true;
						// setting id of case posted
						mCaseId = Integer.parseInt(output.split("~")[1]);

					} catch (Exception ex) {
					}
				}else {
					isPosted = false;

				}
				

			// From the confirmation dialog this method is only reached with CallFrom MENU.
			if (CallFrom.equals("MENU")) {
				if (isPosted) {

					// The CHECK before the confirmation already set BOOKED, so only the "INSERT"
					// may set it here.
					AmbulanceStatus = "NOTBOOKED";
					String BookingReply = sendNotificationTo_Driver(AmbulanceID,
							OperatedBy, DriverName, DriverMobileNo, "INSERT");
					Toast.makeText(getActivity(),
							AmbulanceStatus.equals("BOOKED") ? "Your request has been logged. You will get response soon."
									: BookingReply, Toast.LENGTH_LONG).show();

					// MainActivity replaces this task whether or not the driver notification
					// succeeded; the case is posted either way.
					Intent launchactivity = new Intent(
							getActivity(), MainActivity.class);
					launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchactivity);

				} else {
					Toast.makeText(getActivity(),
							"Failed, Please try Again ...", Toast.LENGTH_LONG)
							.show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(),
					"Failed, Please try Again ...", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Fetches the paid vehicles (scheme id 2) on a worker thread and draws them in onPostExecute
	 * under the same Table1 and Table rules as getFreeAmbulance. Each exit path of onPostExecute
	 * dismisses progressdia.
	 */
	private class GetPaidAmbulanceData extends
			AsyncTask<Void, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute for the case marker.
		 */
		LatLng CaseLoc;

		@Override
		protected void onPreExecute() {
			// A new dialog is created only when none is showing, so overlapping runs share one.
			if (progressdia == null
					|| (progressdia != null && !progressdia
							.isShowing())) {
				progressdia = new ProgressDialog(getActivity());
				progressdia.setTitle("Loading Map");
				progressdia.setMessage("Please Wait");
				progressdia.setCancelable(false);
				progressdia.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// A failed call leaves output as "", which new JSONObject rejects in onPostExecute, so
			// it ends in the outer catch.
			String output = "";
			try {
				// setting case location
				CaseLoc = new LatLng(mCaseLatitude, mCaseLongitude);
				WebserviceCall objWebserviceCall = new WebserviceCall();
				
				int AmbulanceSchemeId = 2;
				output = objWebserviceCall.GetAmbulance_ForCase(
						mCaseLatitude, mCaseLongitude, AmbulanceSchemeId);

			} catch (Exception e) {
				Utils.showToast(v.getContext(),
						getString(R.string.str_errmsg),
						Toast.LENGTH_SHORT);
			}

			return output;

		}

		@Override
		protected void onPostExecute(String output) {
			JSONObject jAmbulance;

			try {

				jAmbulance = new JSONObject(output);

				try {
					JSONArray jTableDistance = jAmbulance.getJSONArray("Table1");
					{
						JSONObject AmbulanceData_Distance = jTableDistance.getJSONObject(0);

						AmbulanceDistanceConsider = AmbulanceData_Distance.getDouble("Distance_Consider");

						// drawing case location on map
						drawMarker_CaseLoction(CaseLoc);

					}
				} catch (Exception e) {
					progressdia.dismiss();
					Utils.showAlert(getActivity(), "ResQ Rangers",
							"Error occured");
					return;
				}

				// Same key-count test as the free list: a reply holding only Table1 has no
				// vehicles.
				if (jAmbulance.length() <= 1) {
					progressdia.dismiss();
					Utils.showAlert(getActivity(), "ResQ Rangers",
							"No paid animal transport found");
				} else {
					try {
						progressdia.dismiss();
						JSONArray jTable = jAmbulance.getJSONArray("Table");

						// dynamic loading of markers
						ArrayList<LatLng> arrPaidAmbulance = new ArrayList<LatLng>();

						for (int i = 0; i < jTable.length(); i++) {
							JSONObject AmbulanceData = jTable
									.getJSONObject(i);
							double Lattitude = AmbulanceData
									.getDouble("Lattitude");
							double Longitude = AmbulanceData
									.getDouble("Longitude");

							arrPaidAmbulance
									.add(new LatLng(Lattitude,
											Longitude));

							AmbulanceData objAmbulanceData = new AmbulanceData();
							objAmbulanceData.DriverMobileNo = AmbulanceData
									.getString("DriverMobile");
							objAmbulanceData.OperatedBy = AmbulanceData
									.getString("OperatedBy");
							objAmbulanceData.AmbulanceID = AmbulanceData
									.getInt("AmbulanceID");

							LatLng ambulanceLoc = new LatLng(
									Lattitude, Longitude);
							drawMarker_PaidAmbulance(ambulanceLoc,
									objAmbulanceData);
						}

					} catch (JSONException e) {
						progressdia.dismiss();
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				progressdia.dismiss();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns true only for SUCCESS; any other status shows the Play services error dialog with
	 * request code 10.
	 */
	private boolean isGooglePlayServicesAvailable() {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (status == ConnectionResult.SUCCESS) {
			return true;
		} else {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
					getActivity(), requestCode);
			dialog.show();

		}
		return false;
	}

	/**
	 * Details kept per marker or booking; the enclosing fragment reads and writes the private
	 * fields directly. DriverName is filled only from check_SentNotificationTo_Driver rows.
	 */
	class AmbulanceData {
		private String OperatedBy;
		private String DriverName;
		private String DriverMobileNo;
		private int AmbulanceID;
	}

}
