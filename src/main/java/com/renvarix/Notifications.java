/*
 * Lists the user's notifications one page at a time, calling the web service synchronously on the
 * main thread. LoadPage asks for page pageNo + 1 with PAGE_SIZE rows, appends each row of the
 * reply's Table as a NotificationList, then advances pageNo. The Load more button shows only while
 * pageNo is below the TotalPages value carried by the first row. The notifications list is shared
 * with NotificationAdapter, so appending and then calling notifyDataSetChanged is how new rows
 * appear, and row taps index into that same list.
 */
package com.renvarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * My notifications, newest first, a page at a time ("Load more" adds the next). A row opens the case
 * it is about; in NotificationAdapter a medal row's link opens AssignMedal and a number's button dials it.
 */
public class Notifications extends Activity {

	private static final int PAGE_SIZE = 15;

	private final List<NotificationList> notifications = new ArrayList<NotificationList>();
	private NotificationAdapter adapter;
	private String SecureToken;
	/**
	 * Count of pages loaded so far; requests send one more, so the first call asks for page 1.
	 */
	private int pageNo = 0;
	private Button btnLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		setTitle("Notifications");
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0192d1")));
		// The calls run on this thread, as in AssignMedal and NotificationCase.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The session token sent with every page request; it is an empty string when none is
		// stored.
		SecureToken = getSharedPreferences(Utils.PREFS_USER_NAME, MODE_PRIVATE).getString("token", "").trim();

		ListView list = (ListView) findViewById(R.id.lvNotifications);
		// The empty view shows while the list holds no rows, for example when the first load
		// fails.
		list.setEmptyView(findViewById(android.R.id.empty));
		adapter = new NotificationAdapter(this, notifications);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent theintent = new Intent(Notifications.this, NotificationCase.class);
				theintent.putExtra("CaseId", notifications.get(position).getcaseId());
				startActivity(theintent);
			}
		});
		btnLoadMore = (Button) findViewById(R.id.btnloadmore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadPage();
			}
		});
		LoadPage();
	}

	/** Appends the next page; "Load more" shows while more pages remain. */
	private void LoadPage() {
		try {
			// A reply without a Table array leaves rows null. Nothing is appended, pageNo still
			// advances and the button hides.
			JSONArray rows = new JSONObject(new WebserviceCall().GetNotification(SecureToken, pageNo + 1, PAGE_SIZE))
					.optJSONArray("Table");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				notifications.add(new NotificationList(row.getLong("CaseID"), row.getString("ProfilePic"),
						row.getString("Name"), row.getString("Message"), row.getString("Mobile"),
						row.getInt("NotificationType"), row.getString("CreatedOn")));
			}
			// Reached only after every row has parsed. A missing field throws before this point
			// and leaves the counter as it was, so the next tap asks for the same page again.
			pageNo++;
			// An empty or missing page counts as zero pages, which hides the button. Example:
			// after page 2 with TotalPages 3, pageNo is 2 and the button stays; after page 3 it is
			// 3 and hides.
			int totalPages = rows == null || rows.length() == 0 ? 0 : rows.getJSONObject(0).getInt("TotalPages");
			btnLoadMore.setVisibility(pageNo < totalPages ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A failure in the network call or in parsing ends in the same generic error toast.
			Utils.showToast(this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
		}
	}
}
