/*
 * Shows search results for feeds as an expandable list grouped by header date. When the view is
 * created, prepareListData calls the web service with the keyword and coordinates held in the
 * fragment arguments, parseJsonFeed turns the JSON "Table" rows into FeedItem objects, and the
 * rows are grouped into the static listDataHeader and listDataChild, which onCreateView hands to
 * ExpandableListAdapter. A new search does not refresh the current list: SerachFeeds builds a
 * fresh instance with new arguments and swaps it into content_frame, so each search runs in that
 * instance's onCreateView. The static list fields are shared by every instance and replaced by
 * each load that has data.
 */
package com.renvarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedSearchActivity extends Fragment {
    // Global Variables...............................
    private static final String TAG = NewsFeedSearchActivity.class
            .getSimpleName();
    TextView txtnoreords;
    ExpandableListView expListView;
    String userRole;
    /**
     * Static, so one adapter and one grouped data set are shared by all instances of this
     * fragment.
     */
    public static ExpandableListAdapter listAdapter;
    String SecureToken;
    View v;
    private EditText txtsearch;
    private Button btnsearch;
    private Button btnclear;
    /**
     * Maps each header date to copies of the feed items with that header; its keys match the
     * entries of listDataHeader one for one.
     */
    public static HashMap<String, List<FeedItem>> listDataChild;
    /**
     * Distinct header dates in the order they first appear in the response.
     */
    public static List<String> listDataHeader;
    /**
     * Every row parsed from the latest response, in response order, before grouping.
     */
    public static List<FeedItem> feedItems;
    private TextView ui_Count = null;
    public ImageLoader imageLoaderUniversal = ImageLoader.getInstance();
    /**
     * Set by prepareListData and true only when the response is longer than three characters;
     * onCreateView also needs a non-empty header list before it builds the adapter.
     */
    private boolean isDataAvailable;
    /**
     * Filled from the fragment arguments in GetSearchFeedsMethod and put back into the arguments
     * of the next search fragment, so the coordinates carry over from one search to the next.
     */
    private String userLat;
    private String userLong;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Permitting everything on this thread lets the web service call made by prepareListData
        // run synchronously on the UI thread without the platform's network-on-main-thread check
        // throwing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        // Read before prepareListData, which sends it with the search request; an absent token
        // becomes an empty string.
        SecureToken = super.getActivity()
                .getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("token", "");
        SecureToken = SecureToken.trim();
        v = inflater.inflate(R.layout.expandablelist_main, container,
                false);
        expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
        expListView.setGroupIndicator(null);
        txtsearch = (EditText) v.findViewById(R.id.txtsearch1);
        btnsearch = (Button) v.findViewById(R.id.btnsearch1);
        txtnoreords = (TextView) v.findViewById(R.id.txtnoreords);
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SerachFeeds(v);
                } catch (Exception ex) {
                    Utils.showToast(v.getContext(),
                            getString(R.string.str_errmsg),
                            Toast.LENGTH_SHORT);
                }
            }

        });
        txtsearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press of Enter or the D-pad centre starts one
                // search; returning true consumes that event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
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

        btnclear = (Button) v.findViewById(R.id.btnclear1);
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearText(v);
            }
        });

        // Runs the blocking request and fills the static lists; it must finish before the checks
        // below read isDataAvailable and listDataHeader.
        prepareListData();
        // The order of the test matters: when isDataAvailable is false, listDataHeader may still
        // be null, and the short-circuit keeps it from being read.
        if (isDataAvailable && !listDataHeader.isEmpty()) {
            FragmentManager fragmanager = getFragmentManager();
            listAdapter = new ExpandableListAdapter(this, listDataHeader,
                    listDataChild, fragmanager);
            // setting list adapter
            expListView.setAdapter(listAdapter);
            // The first group, the first date in the response, is expanded only when it has
            // children.
            int count = listAdapter.getChildrenCount(0);
            if (count >= 1) {
                expListView.expandGroup(0);
            }
            // Listview Group click listener
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning false here and in the child listener leaves tap handling to the
                    // list, so groups still expand and collapse on tap.
                    return false;
                }
            });

            // Listview Group expanded listener
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                }
            });

            // Listview Group collasped listener
            expListView
                    .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                        @Override
                        public void onGroupCollapse(int groupPosition) {

                        }
                    });

            // Listview on child click listener
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    return false;
                }
            });

        } else {
            // Reached when there is no data, the request failed, or parsing produced no rows.
            expListView.setVisibility(View.GONE);
            txtnoreords.setVisibility(View.VISIBLE);
        }
        Utils.hideSoftKeyboard(getActivity());
        // Points the shared Utils.context at this view's context; onResume does the same each time
        // the fragment returns to the foreground.
        Utils.context = v.getContext();
        imageLoaderUniversal.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Closes the progress bar that SerachFeeds opened before swapping in this instance, now
        // that the results are built.
        Utils.EndProgressBar();
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        // v is assigned in onCreateView, which runs before onResume.
        Utils.context = v.getContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the host activity or other fragments; of this menu's
        // items only create-feed and notifications stay visible.
        menu.clear();
        inflater.inflate(R.menu.registrationnext, menu);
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

        // ui_Count declared
        ui_Count = (TextView) menu_notification.findViewById(R.id.tv_notification_count);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(v.getContext());
        // The badge count comes from the default preferences; when none is stored it is 0, which
        // hides the badge.
        int count = pref.getInt("notificationCount", 0);

        // update the notification number in the hot bar
        updateNotificationCount(count);

        // Clicking the notification icon resets the count and opens the notifications
        new NewsFeedMain.MyMenuItemStuffListener(menu_notification, " ") {
            @Override
            public void onClick(View v) {
                // Only when online is the badge hidden, the stored count reset and the
                // notifications screen opened; offline, the count is kept and a toast is shown.
                if (Utils.isDeviceOnline(v.getContext())) {
                    ui_Count.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor editor = pref.edit();
                    // clear() removes every key in the default preferences file, not only the
                    // count, before 0 is written back.
                    editor.clear();
                    editor.putInt("notificationCount", 0);
                    editor.apply();

                    // Persist your data to permanent storage
                    editor.commit();

                    Intent theintent = new Intent(v.getContext(), Notifications.class);
                    theintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(theintent);
                } else {
                    // Show No internet.
                    Toast.makeText(
                            v.getContext(),
                            getResources().getString(R.string.NoInternet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    /**
     * The view change is posted through runOnUiThread, so this can be called from a background
     * thread. It does nothing until onCreateOptionsMenu has found the badge view. A count of 0
     * hides the badge, and any other value shows it as text, e.g. 7 shows "7".
     */
    public void updateNotificationCount(final int new_number)
    {
        if (ui_Count == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (new_number == 0) {
                    ui_Count.setVisibility(View.INVISIBLE);
                } else {
                    ui_Count.setVisibility(View.VISIBLE);
                    ui_Count.setText(Integer.toString(new_number));
                }
            }

        });
    }

    /**
     * Replaces this fragment with a new instance whose arguments carry the keyword and this
     * instance's coordinates; the new instance fetches and shows the results when its view is
     * created. Empty text or no connection only shows a toast. The text is not trimmed, so a
     * keyword of spaces still starts a search.
     */
    public void SerachFeeds(View v) {
        String keyword = txtsearch.getText().toString();
        Utils.hideSoftKeyboard(getActivity());
        if (!keyword.isEmpty()) {
            if (Utils.isDeviceOnline(v.getContext())) {
                // Left open here and closed by the new instance at the end of its onCreateView.
                Utils.ShowProgressBar(v.getContext());
                Fragment nextFrag = new NewsFeedSearchActivity();
                Bundle data = new Bundle();// create bundle instance
                data.putString("keyword", keyword);
                data.putString("userLat", userLat);
                data.putString("userLong", userLong); // put string to pass with
                // a
                // key
                // value
                nextFrag.setArguments(data); // Set bundle data to the Fragment

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, nextFrag).commit();
            } else {
                Toast.makeText(v.getContext(),
                        getResources().getString(R.string.NoInternet),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(v.getContext(),
                    "Please enter caseID, city, name ", Toast.LENGTH_SHORT).show();

        }
    }

    public void ClearText(View v) {
        txtsearch.setText("");
    }

    /**
     * Rebuilds feedItems from the "Table" array, one FeedItem per row. A missing key or a wrong
     * type in any row throws JSONException, which shows the error toast and stops the loop. Rows
     * parsed before that stay in feedItems, so a failure on the third row leaves the first two.
     */
    private void parseJsonFeed(String Result) {
        try {
            feedItems = new ArrayList<>();

            JSONObject myObject = new JSONObject(Result);
            JSONArray feedArray = myObject.getJSONArray("Table");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                item.setCaseId(feedObj.getInt("CaseID"));
                item.setTotalPage(feedObj.getInt("TotalRows"));
                item.setUserName(feedObj.getString("Name"));

                // Image might be null sometimes
                String casePicture = feedObj.isNull("FullCasePicturePath") ? null
                        : feedObj.getString("FullCasePicturePath");
                // isNull is true for both a missing key and a JSON null, so either case gives a
                // Java null instead of an exception.
                item.setCasePicture(casePicture);
                item.setDescription(feedObj.getString("Description"));
                item.setprofilepic(feedObj.getString("FullProfilePicPath"));
                item.setTimestamp(feedObj.getString("CreatedOn"));
                item.setTimestampHeader(feedObj.getString("HeaderDate"));
                item.setCaseStatus(feedObj.getString("CaseStatus"));
                item.setIsAmbulaceCase(feedObj.getBoolean("IsAmbulanceCase"));
                item.setResponseCode(feedObj.getInt("ResponseCode"));
                // Km is kept as the text the service sent.
                String dubkmval = feedObj.getString("Km");

                item.setLandmark(feedObj.getString("landmark"));
                item.setFullLocation(feedObj.getString("fulllocation"));
                item.setKm(dubkmval);
                item.setComments(feedObj.getString("CommentsCount"));
                item.setTags(feedObj.getString("Tags"));
                item.setlocation(feedObj.getString("Location"));
                // Set the Lat and Long in the Feed Item
                item.setLat(feedObj.getString("Lat"));
                item.setLong(feedObj.getString("Long"));
                item.setUserRole(feedObj.getString("UserRole"));

                // add the feed
                feedItems.add(item);
            }

        } catch (JSONException e) {
            Utils.showToast(v.getContext(),
                    getString(R.string.str_errmsg),
                    Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * Calls the search service with the keyword and coordinates from the fragment arguments,
     * sending the case and user id as empty strings. It also stores the coordinates in userLat and
     * userLong for the next search. Any exception, including a null bundle when the fragment has
     * no arguments, shows the error toast and returns an empty string.
     */
    private String GetSearchFeedsMethod() {
        String output = "";
        try {
            WebserviceCall WC = new WebserviceCall();

            Bundle bundle = this.getArguments();
            String Caseid = "";
            String UserId = "";
            String keyword = bundle.getString("keyword");
            userLat = bundle.getString("userLat");
            userLong = bundle.getString("userLong");
            output = WC.GetSearchFeeds(SecureToken, Caseid, UserId, keyword,
                    userLat, userLong);

        } catch (Exception ex) {
            Utils.showToast(v.getContext(),
                    getString(R.string.str_errmsg),
                    Toast.LENGTH_SHORT);
        }
        return output;
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        // Blocking call that returns an empty string on failure.
        String output = GetSearchFeedsMethod();
        String status = "";
        try {
            JSONObject jsnobject;
            JSONArray jsoncatArray;

            // Only the first row's LoginStatus is read here. An empty or unparsable response, or
            // an empty Table, throws JSONException, shows the error toast and leaves status empty,
            // so control falls through to the data branch.
            jsnobject = new JSONObject(output);
            // Retrieve the Categories details
            jsoncatArray = jsnobject.getJSONArray("Table");
            JSONObject firstRow = jsoncatArray.getJSONObject(0);
            status = firstRow.getString("LoginStatus");
        } catch (JSONException e1) {
            Utils.showToast(v.getContext(),
                    getString(R.string.str_errmsg),
                    Toast.LENGTH_SHORT);
            e1.printStackTrace();
        }

        try {

            // A status containing "error" in any letter case, e.g. "Error", is treated as an
            // invalid user: Login starts with the task cleared and the lists are left as they
            // were.
            if (status.toLowerCase().contains("error")) {
                Toast.makeText(v.getContext(), "Invalid user ",
                        Toast.LENGTH_LONG).show();
                Intent launchactivity = new Intent(getActivity(), Login.class);
                launchactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchactivity);

            } else {

                int outputLength = output.length();
                isDataAvailable = false;
                // Responses of three characters or fewer count as no data; e.g. the empty string
                // from a failed call has length 0 and leaves isDataAvailable false.
                if (outputLength > 3) {
                    isDataAvailable = true;
                    parseJsonFeed(output);

                    listDataHeader = new ArrayList<>();
                    listDataChild = new HashMap<>();
                    List<String> myList = new ArrayList<>();

                    // Collects each row's header date, then keeps only the first occurrence of
                    // each, preserving response order.
                    for (int i = 0; i < feedItems.size(); i++)
                        myList.add(feedItems.get(i).getTimestampHeader());

                    List<String> st = new ArrayList<>();

                    for (int c = 0; c < myList.size(); c++) {
                        if (!st.contains(myList.get(c).toString()))
                            st.add(myList.get(c).toString());
                    }

                    // Each distinct header gets its own list of the rows with that header.
                    // Example: headers A, B, A give listDataHeader [A, B], with A mapped to rows 1
                    // and 3 and B mapped to row 2. pos points at the header just added, so
                    // get(pos) equals strval.
                    Iterator<String> itr = st.iterator();
                    int pos = 0;
                    while (itr.hasNext()) {
                        String strval = itr.next();
                        listDataHeader.add(strval);
                        List<FeedItem> lf = new ArrayList<>();
                        for (FeedItem fi : feedItems) {
                            if (strval.equals(fi.getTimestampHeader())) {
                                // Each group holds a new FeedItem copied field by field from the
                                // parsed row, not the parsed object itself.
                                FeedItem f = new FeedItem();

                                f.setCaseId(fi.getCaseId());
                                f.setTotalPage(fi.getTotalPage());
                                f.setUserName(fi.getUserName());
                                f.setCasePicture(fi.getCasePicture());
                                f.setDescription(fi.getDescription());
                                f.setprofilepic(fi.getprofilepic());
                                f.setTimestamp(fi.getTimestamp());
                                f.setCaseStatus(fi.getCaseStatus());
                                f.setLandmark(fi.getLandmark());
                                f.setFullLocation(fi.getFullLocation());
                                f.setKm(fi.getKm());
                                f.setComments(fi.getComments());
                                f.setTags(fi.getTags());
                                f.setIsAmbulaceCase(fi.getIsAmbulaceCase());
                                f.setResponseCode(fi.getResponseCode());
                                f.setLat(fi.getLat());
                                f.setLong(fi.getLong());
                                f.setlocation(fi.getLocation());
                                // After the loops, userRole holds the role of the last row
                                // grouped.
                                userRole = fi.getUserRole();
                                f.setUserRole(fi.getUserRole());
                                lf.add(f);
                            }
                        }
                        listDataChild.put(listDataHeader.get(pos), lf);
                        pos++;
                    }
                }
            }

        } catch (Exception ex) {
            // Any runtime failure while grouping shows the error toast and leaves the lists as far
            // as they were built.
            Utils.showToast(v.getContext(),
                    getString(R.string.str_errmsg),
                    Toast.LENGTH_SHORT);
        }
    }
}
