package com.renvarix;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The way to a case or an NGO: its position (the String extras "latitude" and "longitude") and mine
 * as markers on a map, centred on the destination.
 */
public class DirectionMap extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directionmap);
		GoogleMap googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapDirection)).getMap();
		googleMap.setMyLocationEnabled(true);

		LatLng destination = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
				Double.parseDouble(getIntent().getStringExtra("longitude")));
		googleMap.addMarker(new MarkerOptions().position(destination).title("Destination"));
		Location loc = Utils.GetLatitudeLongitude(getApplicationContext());
		if (loc != null) {
			googleMap.addMarker(new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude()))
					.title("My location"));
		}
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 12));
		// Every caller opened the progress dialog before starting this screen.
		Utils.EndProgressBar();
	}
}
