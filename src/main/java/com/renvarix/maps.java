package com.renvarix;

import android.content.Intent;
import android.view.View;

/**
 * The place picker of the ambulance screen (opened with CallFrom "AMBULANCE"): MapsCreate's map,
 * whose chosen point goes back to AmbulanceMenuPopup as CallFrom "MAPS" with UserLat, UserLong
 * and its address as CaseLocation.
 */
public class maps extends MapsCreate {

	@Override
	public void SelectLoc(View view) {
		if (Alatlng != null) {
			Intent answer = new Intent(this, AmbulanceMenuPopup.class);
			answer.putExtra("CallFrom", "MAPS");
			answer.putExtra("UserLat", Alatlng.latitude);
			answer.putExtra("UserLong", Alatlng.longitude);
			answer.putExtra("CaseLocation", CreateCase.address(this, Alatlng.latitude, Alatlng.longitude));
			// The popup reads these only when it is created, so the one that opened this map is
			// replaced.
			answer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(answer);
		}
		finish();
	}
}
