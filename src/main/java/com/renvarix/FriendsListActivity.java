package com.renvarix;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My friends, in the rows of FriendsListViewAdapter's friend-list mode. The search box stores its
 * key in "SearchFriendPref" and opens SearchedFriend, which searches with it.
 */
public class FriendsListActivity extends Fragment {

	/** 1 while this list is shown; SearchedFriend sets 0. */
	public static int variable_friend_flag;
	public static String token;
	public static List<FriendsRowItem> mylist = new ArrayList<FriendsRowItem>();
	public static FriendsListViewAdapter listAdapter;

	private EditText etSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is read on this thread, as SearchedFriend reads its search.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		variable_friend_flag = 1;
		token = getActivity().getSharedPreferences(Utils.PREFS_USER_NAME, Context.MODE_PRIVATE).getString("token", "").trim();
		MainActivity.title_Name.setText("   " + getString(R.string.title_activity_friends_list));
		View v = inflater.inflate(R.layout.activity_friends_list, container, false);
		etSearch = (EditText) v.findViewById(R.id.etSearchFriend);
		v.findViewById(R.id.btnSearchFriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchUsers();
			}
		});

		mylist.clear();
		try {
			JSONArray rows = new JSONObject(new WebserviceCall().SearchGetFriendList(token, "")).getJSONArray("Table");
			for (int i = 0; i < rows.length(); i++) {
				mylist.add(rowItem(rows.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// "{}" when there are no friends yet, or an error text
		}
		if (mylist.isEmpty()) {
			Toast.makeText(getActivity(), "No records found", Toast.LENGTH_SHORT).show();
		}
		listAdapter = new FriendsListViewAdapter(getActivity(), R.layout.activity_friends_list_item, mylist,
				getFragmentManager(), "Main");
		((ListView) v.findViewById(R.id.friendListView)).setAdapter(listAdapter);
		return v;
	}

	/** A user row of the SearchAndGetFriendList reply, as this list and SearchedFriend show it. */
	static FriendsRowItem rowItem(JSONObject jb) throws JSONException {
		return new FriendsRowItem(jb.getString("Name"), jb.getString("ImageUrl"), jb.getString("Location"),
				jb.getString("Medal"), jb.getString("isFriend"), jb.getInt("ID"), jb.getString("UserRole"));
	}

	private void searchUsers() {
		getActivity().getSharedPreferences("SearchFriendPref", Context.MODE_PRIVATE).edit()
				.putString("SearchKey", etSearch.getText().toString()).commit();
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new SearchedFriend())
				.addToBackStack(null).commit();
	}
}
