/*
 * Lets a signed-in user change their password. onCreate sets up the layout and buttons and loads
 * the access token from the private file "RenvaRix_Token" into AccessToken. The save button runs
 * ChangePwd_With_Validation, which checks the fields and then calls ChangePassword; that call
 * sends the token and both passwords through WebserviceCall.ChangePassword_SP on the calling (UI)
 * thread. The reply text picks a toast. On success the token file and the "UserDetails"
 * preferences are wiped, and Login opens as a fresh task.
 */
package com.renvarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

//change password class and webservice call
public class ChangePwdActivity extends Activity {

	private Button btnBack;
	/**
	 * Holds the trimmed token read in onCreate. It keeps its initial empty value when the file
	 * can't be read, and ChangePassword sends whatever it holds.
	 */
	private String AccessToken = "";
	private EditText etOldPwd = null, etNewPwd = null, etNewPwdConf = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Replaces the default handler for every thread in the process, not only this screen.
		// Uncaught errors are logged, with the caller frame in the tag, and
		// handed on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {

				Log.e("Error" + Thread.currentThread().getStackTrace()[2],
						String.valueOf(e.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(thread, e);
			}
		});

		setContentView(R.layout.change_password);

		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etNewPwdConf = (EditText) findViewById(R.id.etNewPwdConf);
		btnBack = (Button) findViewById(R.id.btn_back);

		Button btnSave = (Button) findViewById(R.id.btnChangePwd);

		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ChangePwd_With_Validation();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		// Get Access Token

		String data = "";

		// A read failure is only printed, so the screen still opens and the later service call
		// goes out with the current AccessToken.
		try {

			FileInputStream fosRead = getApplication().openFileInput(
					"RenvaRix_Token");

			data = Utils.convertStreamToString(fosRead);
			AccessToken = data;
			fosRead.close();
			// Trimming drops surrounding whitespace, such as a trailing line break from the stream
			// conversion, before the token is sent.
			AccessToken = AccessToken.trim();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	
	/**
	 * Checks run in a fixed order, and only the first failure sets an error and focus. Example:
	 * old "abc", new "12345", confirm "12345" passes the empty checks but fails the length check
	 * (5 < 6) on the new-password field. The service is called only when every check passes.
	 */
	public void ChangePwd_With_Validation() {

		String OldPwd = etOldPwd.getText().toString().trim();
		String NewPwd = etNewPwd.getText().toString().trim();
		String NewPwdConf = etNewPwdConf.getText().toString().trim();

		if (OldPwd.trim().equals("")) {

			etOldPwd.setError("Please enter old password");

			etOldPwd.requestFocus();
		} else if (NewPwd.trim().equals("")) {

			etNewPwd.setError("Please enter new password");

			etNewPwd.requestFocus();
		} else if (NewPwdConf.trim().equals("")) {

			etNewPwdConf.setError("Please confirm new password");

			etNewPwdConf.requestFocus();
		} else if (!isValidPassword(NewPwd)) {

			etNewPwd.setError("Password should be atleast 6 characters long.");

			etNewPwd.requestFocus();
		} else if (!doPasswordMatch(NewPwd, NewPwdConf)) {

			etNewPwdConf.setError("Password does not match");

			etNewPwdConf.requestFocus();
		} else {

			String result = ChangePassword(OldPwd, NewPwd);

			// The reply is trimmed and lower-cased. Any reply containing "wrong", or exactly
			// "anytype{}", is treated as a rejected old password.
			if (result.trim().toLowerCase(Locale.ENGLISH).contains("wrong")
					|| result.trim().toLowerCase().equals("anytype{}")) {

				Toast mytoast = Toast.makeText(getApplicationContext(),
						"Please enter correct old password",
						Toast.LENGTH_SHORT);
				mytoast.show();
				mytoast.setGravity(Gravity.CENTER, 0, 0);
			
			} else if (result.trim().toLowerCase(Locale.ENGLISH)
					.contains("error")
					|| result.trim().toLowerCase().equals(
							"anytype{}")) {
				
				// Reached for a reply containing "error", including the fixed "ERROR" that
				// ChangePassword returns when the call throws.
				Toast mytoast = Toast.makeText(getApplicationContext(),
						"Error in while change password, Please try again!",
						Toast.LENGTH_SHORT);
				mytoast.show();
				mytoast.setGravity(Gravity.CENTER, 0, 0);
			} else {

				// Any reply not matched above counts as success.
				Toast mytoast = Toast.makeText(getApplicationContext(),
						"Password changed successfully", Toast.LENGTH_SHORT);
				mytoast.show();
				mytoast.setGravity(Gravity.CENTER, 0, 0);

				String FILENAME = "RenvaRix_Token";

				// Success signs the user out: the token file is deleted, and commit() clears the
				// stored user details synchronously before Login starts with a cleared task.
				deleteFile(FILENAME);

				SharedPreferences settings;

				settings = this.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
				settings.edit().clear().commit();

				Intent launchactivity = new Intent(this, Login.class);
				launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(launchactivity);
				finish();
			}
		}
	}

	private boolean ValidateOldPassword(String pass) {

		if (pass != null && pass.length() >= 6) {
			return true;
		}

		return false;
	}

	/**
	 * Requires at least 6 characters after the caller's trim; null fails. "abcdef" passes and
	 * "abcde" fails.
	 */
	private boolean isValidPassword(String pass) {

		if (pass != null && pass.length() >= 6) {
			return true;
		}

		return false;
	}

	/**
	 * The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match; null on
	 * either side fails.
	 */
	private boolean doPasswordMatch(String pass, String confirmPassword) {

		if (pass != null && confirmPassword != null) {

			if (confirmPassword.equals(pass)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Blocks until the service replies. Any exception becomes the fixed string "ERROR", which the
	 * caller routes to the general error toast.
	 */
	public String ChangePassword(String OldPwd, String NewPwd) {

		WebserviceCall objWC = new WebserviceCall();

		String result = "";

		try {

			result = objWC.ChangePassword_SP(AccessToken, OldPwd, NewPwd);
		} catch (Exception exception) {

			result = exception.toString();

			result = "ERROR";
		}

		return result;
	}
}
