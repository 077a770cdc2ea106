/*
 * Shows a paged news feed of cases in a list, fetched from WebserviceCall.GetFeeds with the
 * device's coordinates, or fixed fallback coordinates when no location is available. When the view
 * is created, newFeedItemData wires the list, search, clear and load-more controls, then starts
 * GetNewsFeedData to fetch page 1. Every reply is a JSON object with a "Table" array. The first
 * row's LoginStatus decides whether the user is sent to Login or the rows are turned into FeedItem
 * objects by parseJsonFeed and appended to the static feedItems list behind listAdapter. LoadMore
 * fetches later pages on the calling thread, and PageNo, TotalPage and flag_loading tie it to the
 * scroll listener and the parser. The action bar shows a notification badge whose count comes from
 * default shared preferences.
 */
package com.renvarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedMain extends Fragment
{


    private static final String TAG = NewsFeedMain.class.getSimpleName();
    /**
     * Static, so other classes can reach the current list and adapter; newFeedItemData replaces
     * both each time the view is created.
     */
    public static FeedListAdapter listAdapter;
    public static List<FeedItem> feedItems;
    private ListView listView;
    private Button btnloadmore;
    private Button btnsearch;
    private EditText txtsearch;
    private Button btnclear;
    /**
     * Number of the last page requested, counted from 1; newFeedItemData resets it to 1 and
     * LoadMore moves it forward.
     */
    int PageNo = 0;
    /**
     * Rows asked for per request, sent with PageNo to GetFeeds.
     */
    int PageSize = 15;
    private LinearLayout layoutmore;
    String SecureToken;
    SharedPreferences tokenPref;
    View  v;
    FragmentManager fm;
    /**
     * Set by the scroll listener once it has handled reaching the end of the list, and cleared by
     * parseJsonFeed after a page is appended, so the end check reacts once per page.
     */
    private boolean flag_loading;
    /**
     * Taken from the TotalPages column of the last parsed row; stays 0 until a page with rows
     * arrives.
     */
    int TotalPage;
    TextView tv;
    private ProgressDialog progressdia;
    /**
     * Sent as strings to GetFeeds and handed to the search fragment; set in onCreateView before
     * newFeedItemData starts the first fetch.
     */
    double latitude =0,longitude=0;
    /**
     * Badge view, null until onCreateOptionsMenu has run; updateNotificationCount does nothing
     * while it is null.
     */
    private TextView ui_Count = null;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoaderUniversal = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Starts at 1 so GCM registration runs only when a reply explicitly reports a value of 0 or
     * below.
     */
    private int IsGCMIDRegister = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            v = inflater.inflate(R.layout.newsfeedmain, container, false);
            getActivity().setTitle("News Feeds");
            setHasOptionsMenu(true);
            MainActivity.title_Name.setText("   ResQ Rangers");
            Location loc = Utils.GetLatitudeLongitude(v.getContext());
            // Both branches set the coordinates before calling newFeedItemData, because the fetch
            // it starts reads latitude and longitude.
            if (loc == null) {
                latitude = 12.9608005;
                longitude = 77.6435852;
                newFeedItemData();
            }
            else{
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                newFeedItemData();
            }
            //Initializing the ImageLoader library - Universal Image Loader.
            imageLoaderUniversal.init(ImageLoaderConfiguration.createDefault(getActivity()));
        } catch (Exception e){
            Utils.showToast(v.getContext(),getString(R.string.str_errmsg),Toast.LENGTH_SHORT);
        }
        return v;


    }

    /**
     * Method that gets called on resume of the connected activity
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Method that creates the menu options that are to be shown on the action bar
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items added by the activity or earlier inflations from stacking
        // with this menu.
        menu.clear();
        inflater.inflate(R.menu.registrationnext, menu);
        // The shared registrationnext menu is reused, and on this screen only create-feed and
        // notification stay visible.
        menu.findItem(R.id.action_search).setEnabled(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.actbtn_done).setVisible(false);
        menu.findItem(R.id.actbtn_done).setEnabled(false);
        menu.findItem(R.id.actbtn_edit).setVisible(false);
        menu.findItem(R.id.actbtn_edit).setEnabled(false);
        menu.findItem(R.id.imgcreatefeed).setEnabled(true);
        menu.findItem(R.id.imgcreatefeed).setVisible(true);

        menu.findItem(R.id.imgnotification).setEnabled(true);
        menu.findItem(R.id.imgnotification).setVisible(true);
        View menu_notification = menu.findItem(R.id.imgnotification).getActionView();
        ui_Count = (TextView) menu_notification.findViewById(R.id.tv_notification_count);
        final SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(v.getContext());
        // A missing key reads as 0, which hides the badge.
        int count = pref.getInt("notificationCount", 0);
        updateNotificationCount(count);

        // The listener registers itself on the notification action view in its constructor, so no
        // reference needs to be kept.
        new MyMenuItemStuffListener(menu_notification, " ") {
            @Override public void onClick(View v) {

                if (Utils.isDeviceOnline(v.getContext())){
                    ui_Count.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor editor = pref.edit();
                    // clear() removes every key in the default preferences file, and the count is
                    // then written back as 0.
                    editor.clear();
                    editor.putInt("notificationCount", 0);
                    editor.apply();
                    editor.commit();
                    Intent theintent = new Intent(v.getContext(), Notifications.class);
                    theintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(theintent);
                }
                else {
                    Toast.makeText(v.getContext(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

    /**
     * Posts the change to the UI thread, so it can be called from any thread; for example 0 hides
     * the badge and 3 shows "3".
     */
    public void updateNotificationCount(final int new_number) {

        if (ui_Count == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (new_number == 0)
                    ui_Count.setVisibility(View.INVISIBLE);
                else {
                    ui_Count.setVisibility(View.VISIBLE);
                    ui_Count.setText(Integer.toString(new_number));
                }
            }
        });
    }

    /**
     * Method that gets called on the click of the search button or on enter in the search field
     * @param v
     */
    public void SerachFeeds(View v) {

        String keyword = txtsearch.getText().toString();
        Utils.hideSoftKeyboard(getActivity());
        if (!keyword.isEmpty()) {

            if (Utils.isDeviceOnline(v.getContext())){
                Utils.ShowProgressBar(v.getContext());
                NewsFeedSearchActivity nextFrag = new NewsFeedSearchActivity();
                Bundle data = new Bundle();
                data.putString("keyword", keyword);
                data.putString("userLat", Double.toString(latitude));
                data.putString("userLong", Double.toString(longitude));

                nextFrag.setArguments(data);
                getFragmentManager().beginTransaction().replace(R.id.content_frame,
                        nextFrag).addToBackStack(null).commit();
            }
            else {
                Toast.makeText(v.getContext(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
            }
        }
        else {

            Toast.makeText(v.getContext(), "Please enter caseID, city, name ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method that gives opportunity to clear the text that has been typed in to the edit text
     * field
     * @param v
     */
    public void ClearText(View v)
    {
        txtsearch.setText("");
    }

    /**
     *  Method that makes a call to the {@link WebserviceCall} to get the list of feed items
     *  based on the parameters that are passed .
     * @return returns the json string received from the service
     */
    private String GetFeedsMethod() {
        String output = "";
        try {
            WebserviceCall WC = new WebserviceCall();
            output = WC.GetFeeds(SecureToken, "", "",String.valueOf(latitude),String.valueOf(longitude), PageNo, PageSize);
        }catch (Exception e){
            Utils.showToast(v.getContext(),getString(R.string.str_errmsg),Toast.LENGTH_SHORT);
        }
        return output;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed process-wide on every onCreate; uncaught exceptions on any thread are
        // logged and handed on to the platform's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                // The tag includes stack frame 2 of the thread running the handler.
                Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
                // Hands the throwable on so the platform's normal crash handling still happens
                // after logging.
                AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
        // Keeps this fragment instance, and so fields such as PageNo and TotalPage, across
        // configuration changes; onCreateView still runs again and newFeedItemData then resets the
        // list and page.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Method that gets called on the click of the loadmore button on the view
     * @param v
     */
    public void LoadMore(View v) {
        if (Utils.isDeviceOnline(v.getContext())){
            // Incremented before the request, and taken back when the reply holds no page, so the
            // next load more asks for the same page again.
            PageNo++;
            String output = GetFeedsMethod();
            String status ="";
            try {
                JSONObject firstRow = new JSONObject(output);
                firstRow = firstRow.getJSONArray("Table").getJSONObject(0);
                status  ="";
                status = firstRow.getString("LoginStatus");
            } catch (JSONException e) {
                // When the reply has no parsable first row, status stays "", so parseJsonFeed is
                // still called and reports the error itself.
                PageNo--;
                e.printStackTrace();
            }
            // The match ignores case. On this path no rows are added and PageNo keeps its
            // incremented value.
            if (status.toLowerCase().contains("error")) {
                Toast.makeText(v.getContext(), "Error occured ", Toast.LENGTH_SHORT).show();
            }
            else {
                parseJsonFeed(output);
            }
        }
        else {
            Toast.makeText(v.getContext(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *  Method that parses the string to JSON to read the array of elements inside it ,
     *  This receives the JSON , parses it and maps it into the items that are displayed
     *  in the list view
     * @param resultString
     */
    private void parseJsonFeed(String resultString) {
        try {
            // Each page is appended to the items already shown.
            JSONObject response = new JSONObject(resultString);
            // An object with no keys, such as {}, takes the "No feeds" branch.
            if (!response.toString().trim().equals("") && response.length() > 0) {

                JSONArray feedArray = response.getJSONArray("Table");
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    FeedItem item = new FeedItem();
                    item.setCaseId(feedObj.getInt("CaseID"));
                    item.setTotalPage(feedObj.getInt("TotalRows"));
                    item.setUserName(feedObj.getString("Name"));
                    // A JSON null is kept as a Java null here, while getString would return the
                    // text "null".
                    String CasePicture = null;
                    if(feedObj.isNull("FullCasePicturePath")){
                        CasePicture = null;
                    }
                    else {
                        CasePicture = feedObj.getString("FullCasePicturePath");
                    }
                    item.setCasePicture(CasePicture);
                    item.setDescription(feedObj.getString("Description"));
                    item.setprofilepic(feedObj.getString("FullProfilePicPath"));
                    item.setTimestamp(feedObj.getString("CreatedOn"));
                    item.setCaseStatus(feedObj.getString("CaseStatus"));
                    item.setIsAmbulaceCase(feedObj.getBoolean("IsAmbulanceCase"));
                    item.setResponseCode(feedObj.getInt("ResponseCode"));
                    String KmVal = feedObj.getString("Km");
                    item.setKm(KmVal);
                    item.setComments(feedObj.getString("CommentsCount"));
                    item.setTags(feedObj.getString("Tags"));
                    item.setlocation(feedObj.getString("Location"));
                    item.setLandmark(feedObj.getString("landmark"));
                    item.setFullLocation(feedObj.getString("fulllocation"));
                    item.setLat(feedObj.getString("Lat"));
                    item.setLong(feedObj.getString("Long"));
                    item.setUserRole(feedObj.getString("UserRole"));
                    item.setUserExperience(feedObj.getString("UserExperience"));
                    item.setUserAddress(feedObj.getString("UserAddress"));

                    // getString turns a JSON null into the text "null", which is stored as "0".
                    if (!feedObj.getString("Amount").equals("null")){
                        item.setAmount(feedObj.getString("Amount"));
                    }
                    else {
                        item.setAmount("0");
                    }
                    // Overwritten for each row, so the value from the last row of the page is the
                    // one kept.
                    TotalPage = feedObj.getInt("TotalPages");
                    // add the feed object to the feed items list
                    feedItems.add(item);
                }
                // Clearing the flag lets the scroll listener react when the user reaches the new
                // end of the list; the load-more bar stays hidden until then.
                flag_loading=false;
                layoutmore.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
            }
            else {
                layoutmore.setVisibility(View.GONE);
                Utils.showToast(v.getContext(),"No feeds to show", Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            Utils.showToast(v.getContext(),getString(R.string.str_errmsg),Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * Method that creates the instances for the controls in the fragment , attaching listeners to them,
     * starts loading the feeds and shows the loadmore layout when the list is scrolled to its end
     * while more pages remain
     */
    private void newFeedItemData() {

        // permitAll lets network calls run on the main thread, which LoadMore depends on when
        // called from a button click.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        final SharedPreferences userSettings = super.getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // An absent token reads as "" and is trimmed before use in every GetFeeds call.
        SecureToken = userSettings.getString("token", "");
        SecureToken = SecureToken.trim();


        listView = (ListView) v.findViewById(R.id.list);
        btnloadmore = (Button) v.findViewById(R.id.btnloadmore);
        layoutmore = (LinearLayout) v.findViewById(R.id.layoutmore);
        btnloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadMore(v);
            }
        });
        txtsearch = (EditText) v.findViewById(R.id.txtsearch);
        btnsearch = (Button) v.findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SerachFeeds(v);
            }
        });

        txtsearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of Enter or D-pad center starts a search and consumes the event;
                // every other event returns false so the EditText handles it.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            SerachFeeds(v);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        btnclear = (Button) v.findViewById(R.id.btnclear);
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearText(v);
            }
        });

        // A new list and adapter are built each time the view is created, and the static fields
        // then point to these.
        feedItems = new ArrayList<FeedItem>();
        FragmentManager fragmanager = getFragmentManager();
        listAdapter = new FeedListAdapter(getActivity(), feedItems, fragmanager);
        listView.setAdapter(listAdapter);

        // Must be set before the task starts, since doInBackground reads PageNo for its request.
        PageNo = 1;
        if (Utils.isDeviceOnline(v.getContext())){
            GetNewsFeedData obj = new GetNewsFeedData();
            obj.execute();

            // The scroll listener is attached only when the device was online at creation.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The end is reached when the last visible row is the last row; for example,
                    // first 10 plus 5 visible equals 15 rows. An empty list and an end already
                    // handled are ignored.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0 && flag_loading == false) {

                        // With TotalPage 3 and PageNo 3 there is nothing more to load, so the bar
                        // is hidden; otherwise it is shown.
                        if(PageNo==TotalPage) {
                            layoutmore.setVisibility(View.GONE);
                        } else {

                            layoutmore.setVisibility(View.VISIBLE);
                        }
                        flag_loading = true;
                    }
                }
            });

        }
        else {
            Toast.makeText(v.getContext(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * AsynchTask that gets called at the  OnCreateView and retrieves the data ,
     * displays in the progress dialog while it is busy with the web service calls ans once done
     * dimisses the dialog
     */
    private class GetNewsFeedData extends  AsyncTask<Void,Void,String>
    {

        @Override
        protected void onPreExecute() {
            // An already showing dialog is reused, and because progressdia still refers to it,
            // onPostExecute dismisses it.
            if (progressdia != null && progressdia.isShowing()) {
                return;
            } else {
                progressdia = new ProgressDialog(NewsFeedMain.this.getActivity());
                progressdia.setTitle("News feeds");
                progressdia.setMessage("Please Wait");
                progressdia.setCancelable(false);
                progressdia.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays "" when the call throws, which makes the JSON parsing in onPostExecute fail.
            String output ="";
            try {
                WebserviceCall WC = new WebserviceCall();
                output = WC.GetFeeds(SecureToken,"","",String.valueOf(latitude),String.valueOf(longitude), PageNo, PageSize);
                Log.e("Error" + Thread.currentThread().getStackTrace()[2], "");

            }catch (Exception e){
                Utils.showToast(v.getContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
            }
            return output;
        }

        @Override
        protected void onPostExecute(String output) {
            String status ="";
            try {
                // Dismissed first inside the try, so the dialog closes even when the reply cannot
                // be parsed.
                progressdia.dismiss();
                JSONObject firstRow = new JSONObject(output);
                firstRow = firstRow.getJSONArray("Table").getJSONObject(0);
                status  ="";
                status = firstRow.getString("LoginStatus");
                // When an earlier lookup throws, this keeps its previous value.
                IsGCMIDRegister = firstRow.getInt("IsGCMIDRegister");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status.toLowerCase().contains("error")) {
                Toast.makeText(v.getContext(), "Invalid user ", Toast.LENGTH_LONG).show();
                Intent  launchactivity = new Intent(getActivity(), Login.class);
                // NEW_TASK with CLEAR_TASK drops the existing activity stack, so Back cannot
                // return to the feed.
                launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchactivity);
            }
            else {

                try
                {
                    // Utils.context is assigned before registration is started; any exception is
                    // swallowed so the feed is still parsed.
                    if(IsGCMIDRegister <= 0){
                        Utils.context =v.getContext();
                        Utils objUtil = new Utils();
                        objUtil.registerGCMInBackground();
                    }
                } catch (Exception ex){

                }

                parseJsonFeed(output);
            }
        }
    }

    /**
     * The constructor attaches the listener to the given view, so subclasses only supply onClick.
     */
    abstract static class MyMenuItemStuffListener implements View.OnClickListener {
        private String hint;
        private View view;

        MyMenuItemStuffListener(View view, String hint) {
            this.view = view;
            this.hint = hint;
            view.setOnClickListener(this);
        }

        @Override abstract public void onClick(View v);

    }
}
