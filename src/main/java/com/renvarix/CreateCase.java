package com.renvarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * The form to report a rescue case: a photo from the camera or the gallery, a description, a
 * landmark and the place, which is the device's position until a point is picked in MapsCreate.
 * A posted case takes the user back to the feed, which shows it first.
 */
public class CreateCase extends Activity {

	/** The point picked in MapsCreate; read, and cleared, when this screen comes back. */
	public static LatLng locFrmMap = null;

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	String SecureToken;
	public String strCasePicture = "";
	public String CaseLocation = "";
	public double PicLat, PicLong, UserLat, UserLong, CaseLat, CaseLong;
	private ImageView ivCasePicture;
	private TextView tvCaseLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_case);
		SecureToken = getSharedPreferences(Utils.PREFS_USER_NAME, MODE_PRIVATE).getString("token", "").trim();
		ivCasePicture = (ImageView) findViewById(R.id.ivCasePicture);
		tvCaseLocation = (TextView) findViewById(R.id.tvCaseLocation);

		Location loc = Utils.GetLatitudeLongitude(getApplicationContext());
		if (loc == null) {
			Utils.showAlert(this, getString(R.string.app_name), "Turn on GPS or network and then try Again");
		} else {
			// The photo is taken here, so it gets the device's position too.
			UserLat = PicLat = loc.getLatitude();
			UserLong = PicLong = loc.getLongitude();
			setPlace(UserLat, UserLong);
		}

		findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
			}
		});
		findViewById(R.id.btnPickLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreateCase.this, MapsCreate.class));
			}
		});
		findViewById(R.id.btnPostCase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locFrmMap != null) {
			setPlace(locFrmMap.latitude, locFrmMap.longitude);
			locFrmMap = null;
		}
	}

	private void setPlace(double lat, double lng) {
		CaseLat = lat;
		CaseLong = lng;
		CaseLocation = address(this, lat, lng);
		tvCaseLocation.setText(CaseLocation);
	}

	/** The address of a place, its lines joined by commas; with none known, its coordinates. */
	static String address(Context context, double lat, double lng) {
		String address = "";
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
			for (int index = 0; !addresses.isEmpty() && index <= addresses.get(0).getMaxAddressLineIndex(); index++) {
				address += (index == 0 ? "" : ", ") + addresses.get(0).getAddressLine(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address.isEmpty() ? lat + ", " + lng : address;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picture = picture(this, data);
		if (picture == null) {
			Utils.showToast(this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			return;
		}
		ivCasePicture.setImageBitmap(picture);
		strCasePicture = toBase64(picture);
	}

	/** The picture a gallery (its content URI) or camera (its "data" thumbnail) answered with, or null. */
	static Bitmap picture(Context context, Intent data) {
		try {
			if (data.getData() != null) {
				InputStream in = context.getContentResolver().openInputStream(data.getData());
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			return (Bitmap) data.getExtras().get("data");
		} catch (Exception e) {
			return null;
		}
	}

	/** The picture as Base64 JPEG text, at most 800 pixels wide, as the server takes it. */
	static String toBase64(Bitmap picture) {
		if (picture.getWidth() > 800) {
			picture = Bitmap.createScaledBitmap(picture, 800, picture.getHeight() * 800 / picture.getWidth(), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Posts the case (not an ambulance case) and, once posted, opens the feed again. */
	public void Register() {
		String Description = ((EditText) findViewById(R.id.etDescription)).getText().toString().trim();
		String LandMark = ((EditText) findViewById(R.id.etLandmark)).getText().toString().trim();
		if (Description.isEmpty()) {
			Toast.makeText(this, "Please enter description", Toast.LENGTH_SHORT).show();
		} else if (CaseLat == 0.0 && CaseLong == 0.0) {
			Toast.makeText(this, "Please pick the place on the map", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isDeviceOnline(getApplicationContext())) {
			Toast.makeText(this, getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
		} else {
			String output = new WebserviceCall().CreateCase(Description, strCasePicture, PicLat, PicLong, UserLat,
					UserLong, CaseLat, CaseLong, SecureToken, CaseLocation, 0, LandMark);
			if (output != null && output.contains("success")) {
				Toast.makeText(getApplicationContext(), "Case posted successfully...", Toast.LENGTH_LONG).show();
				Intent feed = new Intent(this, MainActivity.class);
				feed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(feed);
				finish();
			} else {
				Toast.makeText(this, "Failed, Please try Again ...", Toast.LENGTH_LONG).show();
			}
		}
	}
}
