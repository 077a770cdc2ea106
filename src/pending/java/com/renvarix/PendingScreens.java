package com.renvarix;

import android.app.Activity;

/*
 * Placeholders, so that the feed compiles, for screens that later issues bring: each issue deletes
 * its classes here when it brings the real screen. None is in the manifest.
 */

/** Comes with the issue "Notifications…". */
class Notifications extends Activity {
}
