/*
 * Lets the user pay toward a case, either the full remaining amount or an amount they enter.
 * onCreate reads the remaining amount and case id from the "UserDetails" preferences, builds an
 * order number, and starts GetProfileData in the background to fill in the name, mobile and email.
 * Either pay button passes these values, the token and the amounts to ActivityPaymentGateway, then
 * finishes. Back, whether the button or the system key, reopens MainActivity as a fresh task.
 */
package com.renvarix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContributeActivity extends FragmentActivity {

	private WebserviceCall wcService;
	private String readToken = "";
	private Button btnFullAmount, btnPayAmount, btnBackContribute;
	private EditText edtPayMoney;
	double amount = 0;
	/**
	 * What stays owed after this payment, computed from the stored remaining amount minus the
	 * amount being paid.
	 */
	double remaingAmount;
	String orderNumber, caseId, timeStamp;
	String strName, strMobile, strEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {

				Log.e("Error" + Thread.currentThread().getStackTrace()[2],
						String.valueOf(e.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(thread, e);

			}
		});

		setContentView(R.layout.activity_contribute_new);
		SharedPreferences sharedPref;
		sharedPref = getSharedPreferences("UserDetails", 0);
		// Stored as an int and widened to double. It defaults to 0 when the key is missing, and
		// caseId likewise defaults to "0".
		final double remainAmount = (double) sharedPref.getInt(
				"Remaining Amount", 0);

		caseId = String.valueOf(sharedPref.getInt("Case Id", 0));

		btnFullAmount = (Button) findViewById(R.id.btn_full_amount);
		btnPayAmount = (Button) findViewById(R.id.btn_pay);
		edtPayMoney = (EditText) findViewById(R.id.et_amount);
		btnBackContribute = (Button) findViewById(R.id.btn_back_contribute);
		// Casting the millisecond clock to int keeps only the low 32 bits, so the value can be
		// negative. The order number is that text followed by the case id: time -123456 and case
		// 42 give "-12345642".
		int time = (int) System.currentTimeMillis();
		timeStamp = String.valueOf(time);

		orderNumber = timeStamp + caseId;
		// The profile loads in the background, so strName, strMobile and strEmail stay null until
		// it finishes. A tap before then sends null extras.
		new GetProfileData().execute();
		// Double formatting shows the fraction: a stored 1500 reads "Pay Rs. 1500.0 and ResQ".
		btnFullAmount.setText("   Pay Rs. " + remainAmount + " and ResQ   ");

		btnFullAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paying the full amount always leaves a remaining amount of 0.
				amount = remainAmount;
				remaingAmount = remainAmount - amount;
				Intent i = new Intent(ContributeActivity.this,
						ActivityPaymentGateway.class);
				i.putExtra("order_no", orderNumber);
				i.putExtra("email", strEmail);
				i.putExtra("case ID", caseId);
				i.putExtra("secure Token", readToken);
				i.putExtra("mobile", strMobile);
				i.putExtra("name", strName);
				i.putExtra("amount", amount);
				i.putExtra("remaining amount", remaingAmount);
				startActivity(i);
				finish();

			}
		});

		btnBackContribute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent launchactivity = new Intent(ContributeActivity.this,
						MainActivity.class);
				launchactivity
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(launchactivity);
			}
		});

		btnPayAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entered amount must be non-empty, not the text "null", a number, at most 2000 and
				// at most the remaining amount. Both limit failures show the same message.
				if (!(edtPayMoney.getText().toString().isEmpty())
						&& !edtPayMoney.getText().toString().equals("null")
						&& edtPayMoney.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
					// Example with 1500 remaining: "1800" passes the 2000 cap but fails the
					// remaining-amount check. "500" is accepted and leaves 1000.0. The regex also
					// accepts forms like "12." and ".5".
					if (Double.parseDouble(edtPayMoney.getText().toString()) <= 2000) {
						if (Double.parseDouble(edtPayMoney.getText()
								.toString()) <= remainAmount) {
							remaingAmount = remainAmount
									- Double.parseDouble(edtPayMoney.getText()
											.toString());
							Intent i = new Intent(ContributeActivity.this,
									ActivityPaymentGateway.class);
							i.putExtra("order_no", orderNumber);
							i.putExtra("email", strEmail);
							i.putExtra("mobile", strMobile);
							i.putExtra("case ID", caseId);
							i.putExtra("secure Token", readToken);
							i.putExtra("name", strName);
							i.putExtra(
									"amount",
									Double.parseDouble(edtPayMoney.getText()
											.toString()));
							i.putExtra("remaining amount", remaingAmount);
							startActivity(i);
							finish();

						} else {
							Toast.makeText(getApplicationContext(),
									"Amount exceeding the limit",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Amount exceeding the limit", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Please Enter Amount", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	@Override
	  public void onBackPressed() {
	    // The superclass call finishes this screen first, then MainActivity starts with the task
	    // cleared.
	    super.onBackPressed();
	    Intent launchactivity = new Intent(this, MainActivity.class);

		launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(launchactivity);
	  }

	private class GetProfileData extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// The progress bar shown here is the one Utils.pd dismisses in onPostExecute.
			Utils.ShowProgressBar(ContributeActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			String str = null;
			try {
				wcService = new WebserviceCall();

				FileInputStream fosRead = ContributeActivity.this
						.getApplicationContext().openFileInput(
								"RenvaRix_Token");
				// Kept untrimmed in readToken, which later goes out as the "secure Token" extra.
				// Only the service call gets the trimmed form.
				readToken = Utils.convertStreamToString(fosRead);
				fosRead.close();
				str = wcService.GetUserProfile(readToken.trim(),
						"GetUserProfile");
			} catch (Exception exp) {
			}
			// Any failure above is swallowed and null is returned. In onPostExecute, null then
			// throws on trim and ends in the error toast.
			return str;
		}

		@Override
		protected void onPostExecute(String resultString) {

			try {
				Utils.pd.dismiss();
				// A reply containing "invalid" sends the user to Login in a cleared task.
				if (resultString.trim().toLowerCase(Locale.ENGLISH)
						.contains("invalid")) {
					Intent launchactivity = new Intent(getApplicationContext(),
							Login.class);

					launchactivity
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchactivity);
				} else if (resultString.trim().toLowerCase(Locale.ENGLISH)
						.contains("success")) {

					// Expects a JSON object whose "Table" array holds the profile in its first
					// element. A missing key or an empty array throws, and the catch shows the
					// error toast.
					JSONObject obj = new JSONObject(resultString);
					JSONArray jsonArray = obj.getJSONArray("Table");
					JSONObject jsonobject = jsonArray.getJSONObject(0);

					String strStatus = jsonobject.getString("Status");

					strName = jsonobject.getString("Name");
					strMobile = jsonobject.getString("Mobile");
					strEmail = jsonobject.getString("Email");

				}

			} catch (Exception exp) {
				exp.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.str_errmsg),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
