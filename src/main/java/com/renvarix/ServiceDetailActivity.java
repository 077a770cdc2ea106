/*
 * Fills a service provider detail page from values stored in "NGOItemPref". onCreate copies the
 * name, a one-line address and the optional email, experience and specialization into their views,
 * and hides the optional ones when they are empty or the text "null". It shows an ambulance marker
 * when flagged and starts GetImageFromUrl to fetch the picture. The call button reads "Mobile" at
 * click time and opens the dialer, and onDestroy cancels a running download.
 */
package com.renvarix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows one provider's details read from "NGOItemPref". That file is cleared on up-navigation and
 * when the page is left, so it must be written before each launch.
 */
public class ServiceDetailActivity extends Activity {
    View v;
    Button linearCallButton;
    TextView Name, Address, Distance;
    SimpleAdapter adapter;
    SharedPreferences pref, tokenPref;
    ImageView ambulanceImage, ngoImage;
    GetImageFromUrl objGetImageFromUrl;
    private TextView txtSpecialization, txtEmail, txtYr;
    /**
     * This is the library's shared loader, initialised with default settings at the end of
     * onCreate.
     */
    public ImageLoader imageLoaderUniversal = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This replaces the default handler for every thread in the process. Uncaught exceptions
        // are logged, tagged with a frame from the handler's own stack, and handed on to the
        // platform's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
                AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
        // The layout is set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_servicedetail_new);

        setTitle("Services Details");
        ActionBar actbar = getActionBar();
        actbar.setDisplayHomeAsUpEnabled(true);
        actbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0192d1")));

        Name = (TextView) findViewById(R.id.name);
        Address = (TextView) findViewById(R.id.address);
        txtSpecialization = (TextView) findViewById(R.id.specialization);
        txtEmail = (TextView) findViewById(R.id.email);
        txtYr = (TextView) findViewById(R.id.text_experience);
        ambulanceImage = (ImageView) findViewById(R.id.iv_ambulance);
        try {
            pref = getSharedPreferences("NGOItemPref", Context.MODE_PRIVATE);
            tokenPref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);

            String Id = pref.getString("ID", "");

            /**************showing ambulance image if available****************/
            Boolean ambulancedata = Boolean.parseBoolean(pref.getString("HasAmbulance", ""));
            String ambulance = pref.getString("HasAmbulance", "");

            if (pref.getString("HasAmbulance", "") != null) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" shows
                // the marker. "", "yes" or a missing key leave the layout's own visibility.
                if (ambulancedata == true) {
                    ambulanceImage.setVisibility(View.VISIBLE);
                }
            }
            Name.setText(pref.getString("Name", ""));
            String strAddress = pref.getString("Address", "");
            // Each line-break character becomes one space, e.g. "12 Main St\r\nCity" becomes "12
            // Main St  City" with two spaces.
            strAddress = strAddress.replaceAll("[\n\r]", " ");
            Address.setText(strAddress);

            String email = pref.getString("Email", "");
            // The service may send the word "null" as text. Both it and an empty or missing value
            // use GONE, so the row takes no space.
            if (!email.isEmpty() && !email.equals("null")) {
                txtEmail.setText(email);
            } else {
                txtEmail.setVisibility(View.GONE);
            }

            String experience = pref.getString("Experience", "");
            if (!experience.isEmpty() && !experience.equals("null")) {
                txtYr.setText(experience);
            } else {
                txtYr.setVisibility(View.GONE);
            }

            String specialization = pref.getString("Specialization", "");
            if (!specialization.isEmpty() && !specialization.equals("null")) {
                txtSpecialization.setText(specialization);
            } else {
                txtSpecialization.setVisibility(View.GONE);
            }

            // This runs after setContentView so the button can be found.
            addListenerOnCallButtonLayout();
            ngoImage = (ImageView) findViewById(R.id.imgView_NGO);
            String userImageUrl = pref.getString("ngoImageUrl", "");
            objGetImageFromUrl = new GetImageFromUrl();
            // Only the exact text "null" shows the placeholder at once. Any other value, including
            // "" for a missing key, goes to the task. There "" makes new URL throw, downloadImage
            // returns null, and onPostExecute sets the same placeholder.
            if (userImageUrl.equals("null")) {
                ngoImage.setBackgroundResource(R.drawable.no_ngo_pic);
            } else {
                objGetImageFromUrl.execute(userImageUrl);
            }
        } catch (Exception e) {
            // Any failure above shows one generic toast, and the lines after the try still run.
            Utils.showToast(ServiceDetailActivity.this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
            e.toString();
        }

        Utils.EndProgressBar();
        imageLoaderUniversal.init(ImageLoaderConfiguration.createDefault(this));
        // hide keyboard post service item clicked
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**************Getting NGO Image from the URL****************/
    public class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
        /**
         * This runs on a worker thread. Each URL given is downloaded in turn but only the last
         * bitmap is returned; onCreate passes one, and none would give null.
         */
        @Override
        protected Bitmap doInBackground(String... URL) {
            Bitmap bitmap = null;

            for (String url : URL) {
                bitmap = downloadImage(url);
            }
            return bitmap;
        }


        //For after downloading the image
        @Override
        //Post execute
        protected void onPostExecute(Bitmap result) {
            //Set the downloaded image to ImageView if bitmap is not null
            if (result != null) {
                // onPostExecute runs on the UI thread, so the view can be changed here.
                ngoImage.setImageBitmap(result);

            } else {
                // The placeholder is set as the background, the same way onCreate sets it for
                // "null".
                ngoImage.setBackgroundResource(R.drawable.no_ngo_pic);
            }
        }

        //To download image by connecting to URL
        private Bitmap downloadImage(String url) {
            Bitmap bm = null;
            InputStream is;
            // Default options decode the full-size image. decodeStream returns null for data it
            // cannot read, which leads to the placeholder.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            try {
                is = getHttpConnection(url);
                if (is != null) {
                    bm = BitmapFactory.decodeStream(is, null, bmOptions);
                    // The stream is closed only when one came back; a null stream goes straight to
                    // returning null.
                    is.close();
                }
            } catch (IOException e1) {
                // A MalformedURLException from getHttpConnection, such as for "", lands here and
                // gives a null bitmap.
                e1.printStackTrace();
            }
            return bm;

        }

        // To perform input streaming after connecting to URL
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            // new URL is outside the try, so a malformed address throws out to downloadImage
            // instead of being caught here.
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                // The cast is inside the try, so a URL whose connection is not HTTP is caught and
                // gives a null stream.
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                // Only status 200 gives a stream. Any other code, e.g. 404 or 301, returns null
                // and the placeholder is shown.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }

    }

    /**************Call button opens the dialer with the stored mobile number****************/
    public void addListenerOnCallButtonLayout() {
        linearCallButton = (Button) findViewById(R.id.call_now);


        linearCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The number is read at click time, not in onCreate, so the value stored at that
                // moment is used. After the preferences are cleared it would be "", and the dialer
                // opens with "tel:" and no number.
                pref = getSharedPreferences("NGOItemPref", Context.MODE_PRIVATE);
                String phone_number = pref.getString("Mobile", "");
                // ACTION_DIAL only opens the dialer with the number filled in. The user places the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone_number));
                startActivity(callIntent);
            }
        });
    }

    /**************when up arrow clicked****************/
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The values are cleared before finish so the next launch cannot show this
                // provider's stale values.
                pref.edit().clear().commit();
                finish();
                break;
        }
        // true is returned for every item, so no selection is passed on to other handlers.
        return true;
    }

    /**************clearing shared preference on destroy****************/
    @Override
    protected void onDestroy() {
        // They stay when the page is only destroyed to be made again (e.g. turned), as it reads them.
        if (isFinishing()) {
            pref.edit().clear().commit();
        }
        if (objGetImageFromUrl != null) {
            // cancel(true) may interrupt the worker, and onPostExecute is then not called, so the
            // image is never set on a destroyed page.
            objGetImageFromUrl.cancel(true);
        }
        super.onDestroy();
    }
}
