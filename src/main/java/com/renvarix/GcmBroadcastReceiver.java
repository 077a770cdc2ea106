package com.renvarix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

//Broadcast receiver class will handle the broadcast message send from GCM messaging Service when receive message.
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmMessageHandler will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmMessageHandler.class.getName());

        // Counts each incoming push message. GcmMessageHandler later reads this count.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int count = pref.getInt("notificationCount", 0);
        count = count + 1;
        SharedPreferences.Editor editor = pref.edit();
        // clear() empties every key in the default preferences file, so only notificationCount
        // survives this write.
        editor.clear();
        editor.putInt("notificationCount", count);
        editor.apply();
        editor.commit();

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // The wake lock taken by startWakefulService stays held until GcmMessageHandler calls
        // completeWakefulIntent.
        setResultCode(Activity.RESULT_OK);
    }
}
