/*
 * Handles each push intent forwarded by GcmBroadcastReceiver on IntentService's worker thread. It
 * reads the title and message extras, posts a notification that opens MainActivity, and passes the
 * receiver's stored notification count to MainActivity. The receiver's wake lock is released only
 * after the notification is posted.
 */
package com.renvarix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class GcmMessageHandler extends IntentService {

	String message;
	NotificationManager NM;
	String CaseID;
	String title;


	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	protected void onHandleIntent(Intent intent) {


        Bundle extras = intent.getExtras();
        Log.e("gcm log", String.valueOf(extras));
		title=extras.getString("title");
        message = extras.getString("message");
		CaseID=extras.getString("CaseID");
        sendNotification(title,message);
        GcmBroadcastReceiver.completeWakefulIntent(intent);
	}



	private void sendNotification(String title,String msg) {
		NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("gcm","gcm");
		// An existing MainActivity receives this intent through onNewIntent, and any activities
		// above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);



		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// The pattern is a delay, then alternating on and off times in milliseconds: wait 1 s,
		// vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
		mBuilder.setVibrate(new long[]{1000, 1000, 1000,1000 ,1000});
		// The id is fixed at 1, so each new message replaces the previous notification instead of
		// stacking.
		NM.notify(1,mBuilder.build());

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int count = pref.getInt("notificationCount", 0);
		MainActivity.updateNotificationCount(count);
	}

}
