// Stand-in for the Facebook SDK's AppEventsLogger: app events are not reported anywhere.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void deactivateApp(Context context) {
    }
}
