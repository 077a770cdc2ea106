package com.renvarix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Screen whose skip, back and ResQ-now controls all lead back to MainActivity.
 */
public class FullAmountActivity extends FragmentActivity{
	private Button btnBackResQ, btnResQNow;
	private TextView txtSkip;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the handler for every thread in the process, not just this screen. It
		// logs the message, tagged with stack frame index 2 of the current thread, and hands the
		// exception on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    @Override
		    public void uncaughtException(Thread thread, Throwable throwable) {
		        Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(throwable.getLocalizedMessage()));
		        AppController.platformHandler.uncaughtException(thread, throwable);
		    }
		});
		setContentView(R.layout.activity_full_payment);

		btnBackResQ = (Button) findViewById(R.id.btn_back_full);
		btnResQNow = (Button) findViewById(R.id.btn_resQ_Now);
		txtSkip=(TextView) findViewById(R.id.txt_skip_full);
		
		txtSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchOnHome();

			}
		});
		
		btnBackResQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchOnHome();

			}
		});
		
		btnResQNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchOnHome();

			}
		});
	}
	
	private void switchOnHome()
	{
		Intent launchactivity = new Intent(FullAmountActivity.this,MainActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so MainActivity is left alone and Back cannot
		// return here.
		launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchactivity);
	}
}
