/*
 * Sends the typed email to the server from an AsyncTask's background thread and writes the reply
 * into the result view. A reply of exactly "ERROR" becomes the app's general error message.
 */
package com.renvarix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** Asks the server to reset the password of an email address and shows its reply. */
public class ForgotPwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);
		final EditText etEmail = (EditText) findViewById(R.id.etEmail);
		final TextView txtResult = (TextView) findViewById(R.id.txtResult);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = etEmail.getText().toString().trim();
				// An address that is empty after trimming stops here with an error on the field
				// and no request.
				if (email.equals("")) {
					etEmail.setError("Please enter email id");
					return;
				}
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return new WebserviceCall().GetForgotResult(email);
					}

					@Override
					protected void onPostExecute(String result) {
						// Runs on the main thread, so it may set the view's text.
						txtResult.setText(result.equals("ERROR") ? getString(R.string.str_errmsg) : result);
					}
				}.execute();
			}
		});
	}
}
