/*
 * Static helpers shared across screens: progress and alert dialogs, toasts, a social-media login
 * that parses the web service's JSON reply into the "UserDetails" preferences and copies the token
 * to a private file, a one-shot location lookup, and connectivity, keyboard and input-filter
 * helpers. Login runs IsValid_CheckLoginWSocialMedia, which calls processJSONdata and then reads
 * back the token that call stored. Push registration is the one instance path:
 * registerGCMInBackground obtains an id from Pushy, then HttpAsyncTask sends it with the stored
 * token. Both steps rely on the static context having been set beforehand. The static location is
 * shared between GetLatitudeLongitude and its listener.
 */
package com.renvarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.exceptions.PushyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Utils {

    /**
     * Name of the preferences file written by processJSONdata and read by HttpAsyncTask;
     * IsValid_CheckLoginWSocialMedia spells the same name out literally, so both must change
     * together.
     */
    public static final String PREFS_USER_NAME = "UserDetails";
    /**
     * Single dialog shared by ShowProgressBar and EndProgressBar; a second ShowProgressBar
     * replaces the reference, so only the latest dialog can be dismissed through it.
     */
    public static ProgressDialog pd = null;
    /**
     * Must be set before registerGCMInBackground runs, because both the Pushy registration and
     * HttpAsyncTask use it instead of a passed-in context.
     */
    public static Context context = null;
    /**
     * Sent with the registration id in HttpAsyncTask when no token is stored in PREFS_USER_NAME.
     */
    public static String access_token = null;
    /**
     * Last fix known to this class: written by GetLatitudeLongitude and later by
     * MyLocationListener, and kept between calls.
     */
    private static Location location;
    /**
     * Filled by the background registration task, and only when Pushy.register succeeds.
     */
    String regid;
    String tech_id = "";
    String PROJECT_NUMBER = "128998817970";

    /**
     * Reads the stream line by line and appends "\n" after every line, so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "". Closing the reader also closes the stream. Bytes are
     * decoded with the platform default charset.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append((line) + "\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Shows an indeterminate dialog and keeps it in pd; pair each call with EndProgressBar.
     */
    public static void ShowProgressBar(Context context) {
        pd = ProgressDialog.show(context, "ResQ Rangers", "Please wait...", true);
    }

    public static void EndProgressBar() {
        pd.dismiss();
    }

    /**
     * The OK button only closes the dialog, because its listener is null.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showToast(Context context, String title, int duration) {
        Toast.makeText(context, title, duration).show();
    }

    /**
     * Returns {status, message}. A reply of "anytype{}" (any case, trimmed) skips parsing and
     * returns {"error", "error"}. Any exception leaves the array as it was at that point, so a
     * throwing web call also gives {"error", "error"}.
     */
    @SuppressWarnings("deprecation")
    public static String[] IsValid_CheckLoginWSocialMedia(String strUserId, String strEmail, String strFlag, Activity callerActivity) {
        String Status = "error";
        String LoginMessage = "error";
        String[] strProcessOutput = {Status, LoginMessage};
        try {
            WebserviceCall WC = new WebserviceCall();
            String resultString = WC.CheckLoginWSocialMedia(strUserId, strEmail, strFlag);
            if (!resultString.trim().toLowerCase(Locale.ENGLISH).equals("anytype{}")) {
                //WS Calling and Processing the response.
                strProcessOutput = processJSONdata(resultString, callerActivity);
                Status = strProcessOutput[0];
                LoginMessage = strProcessOutput[1];
                // processJSONdata returns a status containing "success" only after it has written
                // the preferences, so the token read next is the one from this login. This call
                // must therefore come after processJSONdata.
                if (Status.trim().toLowerCase(Locale.ENGLISH).contains("success")) {
                    String token = callerActivity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("token", "");
                    // RenvaRix_Token is a private file that stores the token value.
                    String FILENAME = "RenvaRix_Token";
                    // MODE_PRIVATE truncates any earlier file, so the file holds only the latest
                    // token; an empty string is written if no token is stored.
                    FileOutputStream fos = callerActivity.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                    fos.write(token.getBytes());
                    fos.close();
                }
            }
        } catch (Exception e) {
        }
        return strProcessOutput;
    }

    /**
     * Expects an object whose "Table" array has at least one row, and reads only row 0. Example:
     * {"Table":[{"Status":" Success","StatusDesc":"ok",...}]} passes the success check, stores the
     * user fields and returns {"success","ok"}. A Status of "Failed" returns {"Failed", desc}
     * untouched. A missing key, an empty array or non-JSON text returns {"error","Unexpected error
     * please try again."}.
     */
    public static String[] processJSONdata(String resultString, Activity callerActivity) {
        String LoginMessage = "error";
        String Status = "error";
        try {
            JSONObject jsnobject = new JSONObject(resultString);
            JSONArray jsoncatArray = jsnobject.getJSONArray("Table");

            JSONObject row = jsoncatArray.getJSONObject(0);

            Status = row.getString("Status");
            LoginMessage = row.getString("StatusDesc");

            // Every field below is required. A missing or mistyped one, such as a non-boolean
            // isAdmin, throws before the editor is touched, so the previous preferences stay as
            // they were.
            if (Status.trim().toLowerCase(Locale.ENGLISH).contains("success")) {
                String token = row.getString("token");
                String Username = row.getString("Username");
                String UserId = row.getString("UserId");
                String ProfilePic = row.getString("ProfilePic");
                final Boolean isAdmin = row.getBoolean("isAdmin");
                final int MedalCount = row.getInt("MedalCount");
                SharedPreferences sharedPref = callerActivity.getSharedPreferences(PREFS_USER_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Removes every key of the previous login first, so keys absent from this reply do
                // not survive.
                editor.clear();
                editor.putString("UserName", Username);
                editor.putString("token", token);
                editor.putString("UserId", UserId);
                editor.putString("ProfilePic", ProfilePic);
                editor.putBoolean("isAdmin", isAdmin);
                editor.putInt("MedalCount", MedalCount);
                editor.apply();
                editor.commit();

                // Normalised to lowercase "success" whatever case the server used.
                Status = "success";
                String LoginOutput[] = {Status, LoginMessage};
                return LoginOutput;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Status = "error";
            LoginMessage = "Unexpected error please try again.";
            String[] LoginOutput = {Status, LoginMessage};
            return LoginOutput;
        } catch (Exception e) {
            e.getMessage();
            Status = "error";
            LoginMessage = "Unexpected error please try again.";
            String[] LoginOutput = {Status, LoginMessage};
            return LoginOutput;
        }
        // Reached only when the status did not contain "success"; the server's own status and
        // message are returned.
        String[] LoginOutput = {Status, LoginMessage};
        return LoginOutput;
    }

    /**
     * Returns a cached position at once rather than waiting. It registers a listener on each
     * enabled provider and reads that provider's last known fix; when both are enabled the network
     * value wins, even if it is null. With no enabled provider, or a SecurityException, the
     * previous static value (possibly null) is returned. Fixes that arrive later only change what
     * the next call returns.
     */
    public static Location GetLatitudeLongitude(Context sourceContext) {
        LocationManager mlocManager = (LocationManager) sourceContext.getSystemService(Context.LOCATION_SERVICE);
        LocationListener mlocListener = new MyLocationListener(mlocManager);
        boolean gps_enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        try {
            if (gps_enabled) {
                // Zero time and distance ask for every update; the listener removes itself after
                // the first one.
                mlocManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
                location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (network_enabled) {
                mlocManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
                location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        }
        return location;

    }

    /**
     * Runs Pushy.register off the UI thread, then passes the result to SaveGCMID on the UI thread.
     * On a PushyException the returned text starts with "Error :" and is passed on the same way.
     */
    public void registerGCMInBackground() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Relaxes the thread policy of this worker thread only.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    regid = Pushy.register(context);

                    Log.d("Pushyregisterid", "Device registered with Pushy");

                } catch (PushyException e) {
                    // Print error to log
                    e.printStackTrace();

                    // Return error message
                    return "Error :" + e.getMessage();
                }
                return regid;
            }

            @Override
            protected void onPostExecute(String msg) {
                SaveGCMID(msg);

            }
        }.execute(null, null, null);
    }

    /**
     * HttpAsyncTask is an inner, non-static class, so creating it needs this Utils instance.
     */
    private void SaveGCMID(String GCMID) {
        new Utils.HttpAsyncTask().execute(GCMID);
    }


    /**
     * True only when an active network exists and reports connected; no active network gives null
     * and therefore false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the window token of the currently focused view, so some view in the activity must hold
     * focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Keeps letters, digits and '_' and drops every other character. Whitespace is kept only once
     * such a character has been accepted, and the flag resets whenever the field is empty, so
     * leading spaces are refused. Example: " a-b c" entered into an empty field yields "ab c".
     * setFilters replaces any filters already on the field.
     */
    public static void handleSpaceEdittext(final EditText et) {
        InputFilter filter = new InputFilter() {
            // Lives in the filter instance, so it carries over from one edit of this field to the
            // next.
            boolean canEnterSpace = false;

            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart,
                                       int dend) {
                // Checked before the new input is processed, so the first character typed into an
                // empty field cannot be a space.
                if (et.getText().toString().equals("")) {
                    canEnterSpace = false;
                }
                StringBuilder builder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        builder.append(currentChar);
                        canEnterSpace = true;
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpace) {
                        builder.append(currentChar);
                    }
                }
                return builder.toString();
            }
        };
        et.setFilters(new InputFilter[]{filter});
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Stores the first fix in the static location that GetLatitudeLongitude returns, then stops
     * its updates.
     */
    private static class MyLocationListener implements LocationListener {

        /**
         * Kept so the listener can unregister itself after the first fix.
         */
        private final LocationManager mlocManager;

        MyLocationListener(LocationManager mlocManager) {
            this.mlocManager = mlocManager;
        }

        @Override
        public void onLocationChanged(Location loc) {

            loc.getLatitude();
            loc.getLongitude();
            location = loc;
            // The same listener was registered for both providers, so this one call stops the
            // updates from each.
            mlocManager.removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Sends the registration id together with the token stored at login (access_token when none
     * is stored). Any result other than "success"
     * (ignoring case and surrounding spaces) is shown in a long toast.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... registrationIds) {

            WebserviceCall wc = new WebserviceCall();
            // Falls back to access_token only when no "token" key exists in the preferences; an
            // empty stored token is still sent.
            String result = wc.SaveDeviceGCMID(context.getSharedPreferences(PREFS_USER_NAME, Context.MODE_PRIVATE).getString("token", access_token), registrationIds[0]);
            return result;

        }
        // onPostExecute shows an error toast when saving the id failed.

        @Override
        protected void onPostExecute(String result) {
            if (!result.trim().toLowerCase(Locale.ENGLISH).equals("success"))
                Toast.makeText(context, "Error Occurred while saving RCMID " + result, Toast.LENGTH_LONG).show();
        }


    }
}
