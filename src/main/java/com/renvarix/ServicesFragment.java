/*
 * Builds the provider list synchronously while the view is created. It fetches the list for
 * ServiceTabFragment.countServiceValue with the stored token, copies every key of each Table row
 * into a string map, and binds Name and Address to a two-line list. A tap replaces the whole
 * NGOItemPref preference file with the tapped row's map and starts ServiceDetailActivity. The
 * detail screen therefore sees only that provider's fields, under the reply's key names.
 */
package com.renvarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The providers of the service kind in ServiceTabFragment.countServiceValue. A row is written to
 * "NGOItemPref" under the reply's own keys, which ServiceDetailActivity reads.
 */
public class ServicesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is read on this thread, as SearchedFriend reads its own.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		View v = inflater.inflate(R.layout.service_tab_fragment, container, false);
		String token = getActivity().getSharedPreferences(Utils.PREFS_USER_NAME, Context.MODE_PRIVATE).getString("token", "").trim();
		// Final because the click listener indexes into it; the adapter shows its rows in the same
		// order.
		final List<Map<String, String>> providers = new ArrayList<Map<String, String>>();
		try {
			JSONArray rows = new JSONObject(new WebserviceCall().GetServiceTypeList(token,
					ServiceTabFragment.countServiceValue)).getJSONArray("Table");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				Map<String, String> provider = new HashMap<String, String>();
				// Every field is copied with getString, so numbers and booleans are stored as
				// their text.
				for (Iterator<String> keys = row.keys(); keys.hasNext();) {
					String key = keys.next();
					provider.put(key, row.getString(key));
				}
				providers.add(provider);
			}
		} catch (JSONException e) {
			// "{}" when there is no provider of this kind, or an error text
		}
		// The list is empty after a failed parse or an empty Table. The adapter is still set, so
		// the list then shows no rows.
		if (providers.isEmpty()) {
			Toast.makeText(getActivity(), "No records found", Toast.LENGTH_SHORT).show();
		}
		ListView list = (ListView) v.findViewById(R.id.service_listview);
		list.setAdapter(new SimpleAdapter(getActivity(), providers, android.R.layout.simple_list_item_2,
				new String[] { "Name", "Address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ServiceDetailActivity ends this progress bar.
				Utils.ShowProgressBar(getActivity());
				// clear() runs before the puts, so keys of a provider tapped earlier that this one
				// lacks are removed. commit writes synchronously, so the values are stored before
				// the next screen is started.
				SharedPreferences.Editor edit = getActivity().getSharedPreferences("NGOItemPref", Context.MODE_PRIVATE).edit().clear();
				for (Map.Entry<String, String> field : providers.get(position).entrySet()) {
					edit.putString(field.getKey(), field.getValue());
				}
				edit.commit();
				startActivity(new Intent(getActivity(), ServiceDetailActivity.class));
			}
		});
		return v;
	}
}
