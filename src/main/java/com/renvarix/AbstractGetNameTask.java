package com.renvarix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Google sign-in for the account picked on the device: the account is checked with the server
 * like a Facebook id, then the user goes on as in the Facebook path: into the app, to
 * ProfileCreation when unknown, or back to Login with the server's message.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, String[]> {

	protected final Activity mActivity;
	protected final String mEmail;

	AbstractGetNameTask(Activity activity, String email, String scope) {
		mActivity = activity;
		mEmail = email;
	}

	/** The progress dialog its screen shows while signing in. */
	protected abstract ProgressDialog progressDialog();

	@Override
	protected String[] doInBackground(Void... params) {
		return Utils.IsValid_CheckLoginWSocialMedia(mEmail, mEmail, "GOOGLE", mActivity);
	}

	@Override
	protected void onPostExecute(String[] output) {
		ProgressDialog pd = progressDialog();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		String status = output[0].trim().toLowerCase(Locale.ENGLISH);
		Intent next;
		if (status.contains("success")) {
			Utils.context = mActivity.getApplicationContext();
			new Utils().registerGCMInBackground();
			next = new Intent(mActivity, MainActivity.class);
		} else if (status.contains("invalid")) {
			ArrayList<String> registrationInput = new ArrayList<String>();
			registrationInput.add(mEmail);
			registrationInput.add("googleuser");
			next = new Intent(mActivity, ProfileCreation.class);
			next.putStringArrayListExtra("RegistrationKey", registrationInput);
			next.putExtra("LoginFlag", "GOOGLE");
			next.putExtra("Name", "NULL");
			next.putExtra("Email", mEmail);
		} else {
			Utils.showToast(mActivity.getApplicationContext(), output[1], Toast.LENGTH_LONG);
			next = new Intent(mActivity, Login.class);
		}
		next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mActivity.startActivity(next);
		mActivity.finish();
	}
}
