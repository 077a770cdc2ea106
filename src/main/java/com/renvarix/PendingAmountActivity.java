/*
 * Shows the amount a case still needs, taken from the launching intent, and stores the case id and
 * that amount in the UserDetails preferences. Tapping the amount opens ContributeActivity. Skip
 * and back both restart MainActivity in a cleared task, which removes this screen and everything
 * beneath it from the back stack.
 */
package com.renvarix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PendingAmountActivity extends FragmentActivity  {

	private TextView txtPendingAmount;
	private TextView txtRemainingAmount;
	private TextView txtSkip;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so any later uncaught exception on any thread
		// is logged and passed on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread paramThread,
					Throwable paramThrowable) {
				Log.e("Error" + Thread.currentThread().getStackTrace()[2]
						, String.valueOf(paramThrowable.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
			}
		});
		setContentView(R.layout.activity_pending_payment);

		txtPendingAmount = (TextView) findViewById(R.id.txt_pending);
		txtRemainingAmount = (TextView) findViewById(R.id.txt_remaining_amount);
		txtSkip = (TextView) findViewById(R.id.txt_skip_pending);
		btnBack = (Button) findViewById(R.id.btn_back);

		Intent i = getIntent();

		// Defaults to 0.0 when the extra is missing, which is then shown as "Rs. 0.0".
		Double remainingAmount = i.getDoubleExtra("remaining amount", 0.0d);
		// The case id arrives as a string; a missing or non-numeric value makes parseInt throw
		// NumberFormatException, which ends onCreate.
		int caseID = Integer.parseInt(i.getStringExtra("case ID"));

		txtPendingAmount.setText("Rs. " + remainingAmount.toString()
				+ " Rupees required to complete this ResQ mission. We'll notify other's and get paid soon to ResQ now.");
		
		SharedPreferences.Editor editor = getSharedPreferences("UserDetails", MODE_PRIVATE)
				.edit();

		editor.putInt("Case Id", caseID);
		// Stored as an int, so the fraction is dropped: 150.75 is saved as 150.
		editor.putInt("Remaining Amount", ((int)i.getDoubleExtra("remaining amount", 0.0d)));

		// commit writes synchronously, so both values are stored before onCreate returns and
		// before any button can start another screen.
		editor.commit();

		txtRemainingAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intContribute = new Intent(v.getContext(),
						ContributeActivity.class);
				v.getContext().startActivity(intContribute);
			}
		});

		txtSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent launchactivity = new Intent(PendingAmountActivity.this, MainActivity.class);
				// CLEAR_TASK with NEW_TASK removes every activity in the task before MainActivity
				// starts.
				launchactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchactivity);

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent launchactivity = new Intent(PendingAmountActivity.this, MainActivity.class);
				launchactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchactivity);

			}
		});
	}
}
