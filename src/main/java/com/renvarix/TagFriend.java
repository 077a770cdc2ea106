/*
 * Keeps two parallel lists, ids and names, whose positions match the ListView's checked positions.
 * AddRows is the only method that grows them, and it sets each new row's check from IsTagged.
 * Tagged users load synchronously in onCreate, and each search merges its results into the same
 * lists. Save sends the ids at checked positions; on success it sets the case's tag count, calls
 * Comments.refreshFeed with this intent and finishes. Every web call runs on the main thread.
 */
package com.renvarix;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users tagged on a case (opened as Comments is): they are listed ticked, a search adds users to
 * tick, and Save tags the ticked ones. The case row's tag count follows.
 */
public class TagFriend extends Activity {

	/**
	 * Index i is the user of list row i. Save relies on this to map checked positions back to ids.
	 */
	private final List<String> ids = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView lvTagFriends;
	private FeedItem item;
	private String SecureToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_friend);
		SecureToken = getSharedPreferences(Utils.PREFS_USER_NAME, MODE_PRIVATE).getString("token", "").trim();
		// The case is read from this screen's intent through Comments.caseOf, so this screen needs
		// the same extras Comments does.
		item = Comments.caseOf(getIntent());
		Utils.EndProgressBar();

		lvTagFriends = (ListView) findViewById(R.id.lvTagFriends);
		lvTagFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
		lvTagFriends.setAdapter(adapter);
		AddRows(new WebserviceCall().GetTaggedFriends(SecureToken, item.getCaseId()));

		findViewById(R.id.btnSearchTag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ((EditText) findViewById(R.id.etSearchTag)).getText().toString().trim();
				if (text.isEmpty()) {
					Toast.makeText(TagFriend.this, "Please enter a name", Toast.LENGTH_SHORT).show();
				} else if (AddRows(new WebserviceCall().SearchFriend_ForTag(text, item.getCaseId(), SecureToken)) == 0) {
					Toast.makeText(TagFriend.this, "No records found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.btnSaveTags).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Save();
			}
		});
	}

	/** Adds the reply's users that are not listed yet, ticked when tagged; answers its row count, or -1. */
	private int AddRows(String output) {
		try {
			JSONArray rows = new JSONObject(output).getJSONArray("Table");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				// Rows are matched by ID, so a user found again by a search keeps their existing
				// row and check state.
				if (ids.contains(row.getString("ID"))) {
					continue;
				}
				ids.add(row.getString("ID"));
				names.add(row.getString("Name") + " (" + row.getString("Location") + ")");
				// The new row's position is ids.size() - 1 because ids and names have just been
				// appended together.
				lvTagFriends.setItemChecked(ids.size() - 1, row.getBoolean("IsTagged"));
			}
			adapter.notifyDataSetChanged();
			// The count includes skipped rows: a reply of 3 rows, 2 of them listed already, adds
			// one row and returns 3.
			return rows.length();
		} catch (Exception e) {
			Utils.showToast(this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			return -1;
		}
	}

	private void Save() {
		ArrayList<String> tagged = new ArrayList<String>();
		// The array holds only positions whose state has been set; get(i) is false for every other
		// position.
		SparseBooleanArray checked = lvTagFriends.getCheckedItemPositions();
		for (int i = 0; i < ids.size(); i++) {
			if (checked.get(i)) {
				tagged.add(ids.get(i));
			}
		}
		String output = new WebserviceCall().EditTaggedFriends(SecureToken, item.getCaseId(), tagged);
		// The reply is only searched for the text success. The tag count becomes the number of ids
		// sent; for example, 2 ticked rows set it to 2.
		if (output.contains("success")) {
			item.setTags(String.valueOf(tagged.size()));
			Comments.refreshFeed(getIntent());
			Toast.makeText(getApplicationContext(), "Tags saved successfully", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Utils.showToast(this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
		}
	}
}
