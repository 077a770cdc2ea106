/*
 * Shows a friend search in a list fragment. When the view is created it reads a pending search key
 * from the "SearchFriendPref" preferences, fetches matches through WebserviceCall with the token
 * stored under "UserDetails", binds them, and then removes the key. The search button repeats the
 * fetch with the typed text, and the clear button only empties the field. Every bind parses the
 * reply into the shared static mylist and sets a new adapter over it on the list view.
 */
package com.renvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchedFriend extends Fragment {
    private Button userbtnsearch;
    private Button userbtnclear;
    /**
     * One static list is shared by every instance. Each bind clears and refills it in place, so
     * listAdapter shows whatever the last bind left.
     */
    public static List<FriendsRowItem> mylist = new ArrayList<FriendsRowItem>();
    String searchKeyword;
    EditText inputSearch;
    public static FriendsListViewAdapter listAdapter;
    SimpleAdapter adapter;
    View v;
    SharedPreferences tokenPref;
    SharedPreferences pref;
    /**
     * While the field is initialised the fragment has no activity yet, so this starts out null;
     * BindFriendsList assigns it again before building the adapter.
     */
    Context context = super.getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        FriendsListActivity.variable_friend_flag = 0;
        Context context = super.getActivity();
        LinearLayout friendsLayout = (LinearLayout) inflater.inflate(R.layout.activity_friends_list, container, false);
        setHasOptionsMenu(true);
        // v is assigned before the first bind because BindFriendsList uses it both for the toast
        // context and to find the list view.
        v = inflater.inflate(R.layout.searched_friend_list, container, false);
        try {
            FragmentActivity activity = super.getActivity();
            pref = activity.getSharedPreferences("SearchFriendPref", Context.MODE_PRIVATE);
            // An empty string is used when no key was stored, and that empty key is still sent to
            // the service.
            String SearchKey = pref.getString("SearchKey", "");

            try {


                BindSearchedUserList(SearchKey);

                inputSearch = (EditText) v.findViewById(R.id.userSearch);
                userbtnsearch = (Button) v.findViewById(R.id.userbtnsearch);
                userbtnsearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchUsers(view);
                    }
                });
                userbtnclear = (Button) v.findViewById(R.id.userbtnclear);
                userbtnclear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClearText(view);
                    }
                });
                // The key is removed after the bind so it is used once, and a later creation with
                // no new key searches with the empty string. If any line above throws, the catch
                // skips this removal and the key stays.
                pref.edit().remove("SearchKey").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.toString();
        }

        return v;
    }

    public void BindSearchedUserList(String SearchKey) {
        tokenPref = super.getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String token = tokenPref.getString("token", "");
        WebserviceCall ws = new WebserviceCall();
        // The reply comes back as a string from this call and is bound at once on the same thread.
        String response = ws.SearchGetFriendList(token, SearchKey);
        BindFriendsList(response);
    }

    public void ClearText(View view) {
        inputSearch.setText("");

    }

    /***** for searching user list ****/
    public void SearchUsers(View v) {
        // The keyboard is hidden first, then the current text is searched, even when it is empty.
        Utils.hideSoftKeyboard(super.getActivity());
        String keyword = inputSearch.getText().toString();
        BindSearchedUserList(keyword);
    }


    public void BindFriendsList(String result) {

        try {
            // Each check trims and lowercases with Locale.ENGLISH, so the empty replies match in
            // any letter case and case mapping does not follow the device language. For example, "
            // anyType{} " becomes "anytype{}".
            if (!(result.trim().toLowerCase(Locale.ENGLISH).equals("anytype{}")) && !(result.trim().toLowerCase(Locale.ENGLISH).equals("{}"))) {
                // This is a substring test on the whole reply, so "error" anywhere in it gives the
                // empty list and the toast.
                if (result.trim().toLowerCase(Locale.ENGLISH).contains("error")) {
                    mylist.clear();
                    Toast.makeText(v.getContext(), "No records found", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonobj = new JSONObject(result);
                    JSONArray jsoncatArray = jsonobj.getJSONArray("Table");
                    // The list is cleared only after "Table" is found. If parsing throws, the
                    // catch leaves the previous items in mylist and the adapter unchanged.
                    mylist.clear();

                    if (jsoncatArray.length() > 0) {
                        for (int i = 0; i < jsoncatArray.length(); i++) {
                            JSONObject jb = jsoncatArray.getJSONObject(i);

                            FriendsRowItem item = FriendsListActivity.rowItem(jb);

                            mylist.add(item);
                        }
                    }
                }
            } else {
                mylist.clear();
                Toast.makeText(v.getContext(), "No records found", Toast.LENGTH_SHORT).show();
            }
            ListView l1 = (ListView) v.findViewById(R.id.userListView);
            context = super.getActivity();
            FragmentManager fragmanager;
            // The adapter is rebuilt only when the view holds the list and the fragment is still
            // attached. Otherwise mylist is refilled but nothing new is shown.
            if (l1 != null) {
                if (context != null) {
                    fragmanager = getFragmentManager();
                    // A new adapter is made for every bind over the same mylist in "search" mode,
                    // and it is also kept in the static listAdapter.
                    listAdapter = new FriendsListViewAdapter(context, R.layout.activity_friends_list_item, mylist, fragmanager, "search");
                    l1.setAdapter(listAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**** Sets the Friends list title on the action bar and clears the menu ****/
    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        getActivity().getActionBar().setTitle(R.string.title_activity_friends_list);
        super.onCreateOptionsMenu(m, inflater);
        // Clearing after the superclass call removes every item in the menu passed in, including
        // ones the activity added before this fragment.
        m.clear();
    }
}
