/*
 * Fragment that waits for a device position and then hands off to NewsFeedMain. onCreateView
 * registers one listener with each enabled provider. The first fix is passed as "latitude" and
 * "longitude" arguments to a NewsFeedMain that replaces this fragment in content_frame, and the
 * isfirst flag stops later fixes from doing it again. Updates stay registered until onDestroyView
 * removes them. onCreate also installs a process-wide uncaught-exception handler and retains the
 * fragment instance across configuration changes.
 */
package com.renvarix;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class getLocation extends Fragment {
    /**
     * Cleared after the first fix. Because the instance is retained, it also survives
     * configuration changes, so a recreated view does not navigate again.
     */
    public boolean isfirst = true;
    ProgressBar bar;
    View v;
    /**
     * Most recent fix, overwritten on every update.
     */
    public Location loc1;
    private LocationManager mlocManager;
    private LocationListener mlocListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.getlocation, container, false);
        getActivity().setTitle("News Feeds");
        setHasOptionsMenu(true);
        // Lifts every thread-policy check on the calling UI thread, not only for this fragment.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        bar = (ProgressBar) v.findViewById(R.id.progressBar1);
        TextView text = (TextView) v.findViewById(R.id.textview);
        //finding location here.
        mlocManager = (LocationManager) v.getContext().getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        boolean gps_enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Only a message is shown here and execution continues. With no enabled provider nothing
        // is requested, so no fix arrives and the bar stays hidden.
        if (!gps_enabled && !network_enabled) {
            // notify user
            Toast.makeText(v.getContext(), "Can't Get Location...", Toast.LENGTH_SHORT).show();
            bar.setVisibility(View.INVISIBLE);
            text.setText("Turn On GPS or Network And Try Again...");
        }
        // A SecurityException comes from missing location permission; it hides the progress bar
        // and shows a hint. An IllegalArgumentException only shows a short toast and leaves the
        // bar running.
        try {
            if (gps_enabled) {
                mlocManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
            }

            if (network_enabled) {
                mlocManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
            }
        } catch (SecurityException e) {
            Toast.makeText(v.getContext(), "Can't Get Location...", Toast.LENGTH_SHORT).show();
            bar.setVisibility(View.INVISIBLE);
            text.setText("Allow Location Access And Try Again...");
        } catch (IllegalArgumentException e) {
            Toast.makeText(v.getContext(), "Getting location..", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener touches v and bar, and onCreateView registers a fresh one each time the
        // retained fragment rebuilds its view. Removing it here stops stale listeners from piling
        // up.
        mlocManager.removeUpdates(mlocListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for every thread in the process. From here on, uncaught
        // exceptions are logged, then handed on to the platform's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to Log.e.
                Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
                AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {

            loc.getLatitude();
            loc.getLongitude();
            loc1 = loc;
            // First fix only. For example, latitude 12.5 and longitude 77.6 go into the bundle
            // under those keys, and addToBackStack lets Back return to this fragment.
            if (isfirst) {
                String Text = "My current location is:" +
                        "Latitud =" + loc.getLatitude() +
                        "Longitud =" + loc.getLongitude();

                Toast.makeText(v.getContext(), Text, Toast.LENGTH_SHORT).show();

                NewsFeedMain nextFrag = new NewsFeedMain();
                Bundle data = new Bundle();
                data.putDouble("latitude", loc.getLatitude());
                data.putDouble("longitude", loc.getLongitude());
                nextFrag.setArguments(data);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, nextFrag).addToBackStack(null).commit();
            }
            // Updates stay registered after this, so later fixes still overwrite loc1 and hide the
            // bar again.
            isfirst = false;
            bar.setVisibility(View.GONE);

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Shown for whichever provider is disabled, the network provider included.
            Toast.makeText(v.getContext(), "Turn Gps On...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(v.getContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
