/*
 * Registers a profile through WebserviceCall.SaveUser and treats a successful reply as a login.
 * When a RegistrationKey list is passed, its first entry becomes the user id and its second the
 * password sent, and LoginFlag names the login type. Without the key, the email is the id, the
 * typed password is sent and the flag is LOCAL. save validates on the main thread and runs the
 * call in an AsyncTask; loggedIn gets the parsed reply back on the main thread. Registration
 * reuses all of this unchanged.
 */
package com.renvarix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Sign-up form. Started with the "RegistrationKey" [social id, marker] and "LoginFlag" extras for a
 * new Facebook or Google user, whose name and email are filled in; without them it signs up a
 * local user with email and password. A saved profile logs the user in.
 */
public class ProfileCreation extends Activity {

	private EditText etName, etEmail, etPassword, etMobile, etLocation, etExperience;
	private ArrayList<String> registrationKey;
	private String loginFlag;
	/**
	 * Optional picture bytes from the BitmapImage extra; when absent, an empty array is sent
	 * instead.
	 */
	private byte[] picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_creation);
		etName = (EditText) findViewById(R.id.etName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etLocation = (EditText) findViewById(R.id.etLocation);
		etExperience = (EditText) findViewById(R.id.etExperience);

		Intent intent = getIntent();
		registrationKey = intent.getStringArrayListExtra("RegistrationKey");
		loginFlag = intent.getStringExtra("LoginFlag");
		picture = intent.getByteArrayExtra("BitmapImage");
		// For a social sign-up the key supplies the password, so its field is hidden. A name
		// passed as the literal text NULL is shown as empty.
		if (registrationKey != null) {
			etPassword.setVisibility(View.GONE);
			String name = intent.getStringExtra("Name");
			etName.setText("NULL".equals(name) ? "" : name);
			etEmail.setText(intent.getStringExtra("Email"));
		}

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String name = etName.getText().toString().trim();
		final String email = etEmail.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		String experience = etExperience.getText().toString().trim();
		// Checks run in order and stop at the first failure, putting the error and the focus on
		// that field. The password rule applies only without a registration key: six characters
		// pass and five fail.
		if (name.equals("")) {
			etName.setError("Please enter your name");
			etName.requestFocus();
		} else if (email.equals("")) {
			etEmail.setError("Please enter email id");
			etEmail.requestFocus();
		} else if (registrationKey == null && password.length() < 6) {
			etPassword.setError("Password should be atleast 6 characters long.");
			etPassword.requestFocus();
		} else if (!Utils.isDeviceOnline(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
		} else {
			final String userId = registrationKey == null ? email : registrationKey.get(0);
			final String pwd = registrationKey == null ? password : registrationKey.get(1);
			// A RegistrationKey sent without a LoginFlag still goes out with the flag LOCAL.
			final String flag = loginFlag == null ? "LOCAL" : loginFlag;
			final String mobile = etMobile.getText().toString().trim();
			final String location = etLocation.getText().toString().trim();
			// An empty experience field sends 0; any other text is parsed as a whole number.
			final int exp = experience.equals("") ? 0 : Integer.parseInt(experience);
			Location fix = Utils.GetLatitudeLongitude(this);
			// Without a location fix, latitude and longitude are both sent as 0.
			final double lat = fix == null ? 0 : fix.getLatitude();
			final double lng = fix == null ? 0 : fix.getLongitude();
			// Formatted with the English locale so the digits stay ASCII whatever the device
			// language is.
			final String createdOn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
			// ProgressDialog.show in this form is not cancelable, so the form cannot be submitted
			// again until onPostExecute dismisses the dialog.
			final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait...", true);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return new WebserviceCall().SaveUser(userId, pwd, name, picture == null ? new byte[0] : picture,
							mobile, email, location, exp, 1, 1, createdOn, 0, true, flag, lat, lng, "", "SaveUser");
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();
					// loggedIn reads entry 0 of the parsed reply as the status and entry 1 as the
					// message to show.
					loggedIn(Utils.processJSONdata(result, ProfileCreation.this));
				}
			}.execute();
		}
	}

	private void loggedIn(String[] output) {
		// Success is a case-insensitive substring match on the status. Any other status shows the
		// message and leaves the user on the form.
		if (!output[0].trim().toLowerCase(Locale.ENGLISH).contains("success")) {
			Toast.makeText(this, output[1], Toast.LENGTH_LONG).show();
			return;
		}
		// The token is read from the user preferences, not from this reply, and copied into the
		// RenvaRix_Token file that logout deletes.
		String token = getSharedPreferences(Utils.PREFS_USER_NAME, Context.MODE_PRIVATE).getString("token", "");
		try {
			FileOutputStream fos = openFileOutput("RenvaRix_Token", Context.MODE_PRIVATE);
			fos.write(token.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Utils.context is set first because registerGCMInBackground is handed no context of its
		// own.
		Utils.context = getApplicationContext();
		new Utils().registerGCMInBackground();
		Intent main = new Intent(this, MainActivity.class);
		// New task plus clear task drops this form and the screens beneath it, so Back from home
		// does not return here.
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(main);
		finish();
	}
}
