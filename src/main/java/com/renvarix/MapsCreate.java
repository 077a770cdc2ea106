/*
 * Lets the user pick a point on a map and hands it back through a static field. onCreate starts
 * location updates into an inner listener and sets up the map. The first fix centres the camera,
 * and each long press replaces the single marker and records its point in Alatlng. SelectLoc
 * copies that point to CreateCase.locFrmMap and closes the screen, and onDestroy stops the
 * updates.
 */
package com.renvarix;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsCreate extends Activity {
	/**
	 * The one marker placed by long press, kept so the previous marker can be removed before a new
	 * one is added.
	 */
	Marker TPAnimal = null;
	private GoogleMap googleMap;
	public Location locMap;
	/**
	 * CordiPoint is the latest device fix; Alatlng is the last long-pressed point and stays null
	 * until the first long press.
	 */
	public LatLng CordiPoint, Alatlng;
	public boolean ifirst = true;
	private LocationManager mlocManager;
	private LocationListener mlocListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, so uncaught exceptions are
		// logged from here on, then handed on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
				Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
			}
		});

		setContentView(R.layout.mapscreate);

		mlocManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		mlocListener = new MyLocationListener();

		try { // Request location updates
			// Zero minimum time and distance ask for every fix. Both requests sit in one try, so
			// if the GPS request throws, the network request is never made.
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
			mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
		} catch (SecurityException e) {
			// The one-dot and two-dot messages tell a SecurityException apart from an
			// IllegalArgumentException.
			Toast.makeText(getApplicationContext(), "Getting location.", Toast.LENGTH_SHORT).show();
		} catch (IllegalArgumentException e) {
			Toast.makeText(getApplicationContext(), "Getting location..", Toast.LENGTH_SHORT).show();
		}

		try {
			// Loading map
			// we use the map fragment to get a reference to the map
			if (googleMap == null) {
				// getMap can return null when the map is not ready; the calls below then throw
				// into the catch, leaving the map with no long-press listener.
				googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			}

			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			googleMap.setMyLocationEnabled(true); // false to disable

			googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng point) {
					Toast.makeText(getApplicationContext(), "Clicked" + point, Toast.LENGTH_SHORT).show();
					// Stored before the marker changes; SelectLoc reads this value later.
					Alatlng = point;
					if (TPAnimal != null) {
						TPAnimal.remove();
					}

					TPAnimal = googleMap.addMarker(new MarkerOptions().position(point)
							.title("Emergency !!")
					);
				}
			});

			googleMap.getUiSettings().setMyLocationButtonEnabled(true); // false
																		// to
																		// disable
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inner class, so each fix writes straight into the activity's locMap and CordiPoint fields.
	 */
	public class MyLocationListener implements LocationListener {

		public void onLocationChanged (Location loc) {
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			locMap = loc;
			CordiPoint = new LatLng(locMap.getLatitude(),
					locMap.getLongitude());

			// Center the camera on the first fix only, when the map could be set up
			if (ifirst && googleMap != null) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						CordiPoint, 15));
				ifirst = false;
			}
		}

		public void onProviderDisabled(String provider) {
			// Both providers report to this listener, so a network provider change also shows
			// "Gps".
			Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
		}

		public void onProviderEnabled(String provider) {
			Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same listener instance registered in onCreate; only that instance is
		// unregistered.
		mlocManager.removeUpdates(mlocListener);
	}

	public void SelectLoc(View view)  {
		// If no long press happened, the value stored here is null.
		CreateCase.locFrmMap = Alatlng;
		finish();
	}
}
