// Stand-in for the Facebook SDK's UiLifecycleHelper: keeps an activity's session callback for its LoginButton.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public class UiLifecycleHelper {
    private static final Map<Activity, Session.StatusCallback> CALLBACKS =
            new WeakHashMap<Activity, Session.StatusCallback>();

    private final Activity activity;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        CALLBACKS.put(activity, callback);
    }

    /** The callback of the helper made for this activity, or null (used by LoginButton). */
    public static Session.StatusCallback getCallback(Activity activity) {
        return CALLBACKS.get(activity);
    }

    /** Makes an active session when there is none. */
    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        CALLBACKS.remove(activity);
    }

    /** Logins finish without another activity, so there is no result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
