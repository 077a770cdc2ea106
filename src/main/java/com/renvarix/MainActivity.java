/*
 * Runs the signed-in home screen. onCreate builds a custom action bar whose name and count views
 * go into static fields, fills the drawer with the fixed MENU labels, and shows the first section
 * on a fresh start. Drawer taps reach selectItem, which either swaps a fragment into content_frame
 * through show or starts another activity; the last entry logs out and restarts Login in a new
 * task. The home button only opens and closes the drawer. Intents carrying a gcm extra open
 * Notifications from both onCreate and onNewIntent. The badge is set from default preferences in
 * onResume and by any caller of updateNotificationCount.
 */
package com.renvarix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Home screen after login: a title bar with the notification count, the content_frame the
 * sections are put into, and a drawer that opens them.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Static so updateNotificationCount can reach them without an instance; they point at the
	 * views of the last MainActivity whose onCreate ran, and stay null until one has.
	 */
	public static TextView title_Name;
	public static TextView ui_Count;

	/**
	 * Positions are the cases of selectItem, so reordering or inserting a label must be matched
	 * there: index 4 opens ChangePwdActivity and index 5 logs out.
	 */
	private static final String[] MENU = { "News feed", "Friends", "Services", "Animal transport", "Change password", "Log out" };

	private DrawerLayout drawer;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF0192D1));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.main_actionbar);
		title_Name = (TextView) actionBar.getCustomView().findViewById(R.id.title_name);
		ui_Count = (TextView) actionBar.getCustomView().findViewById(R.id.ui_count);
		// With no stored UserName the title is only the three spaces.
		title_Name.setText("   " + getSharedPreferences(Utils.PREFS_USER_NAME, Context.MODE_PRIVATE).getString("UserName", ""));

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawer.closeDrawer(drawerList);
				selectItem(position);
			}
		});
		// Only on a fresh start: after a recreate the fragment manager restores the shown section
		// itself, and repeating the check here would open Notifications again for the same
		// launching intent.
		if (savedInstanceState == null) {
			selectItem(0);
			openNotifications(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to this running instance skips onCreate, so its gcm extra is checked
		// here as well.
		openNotifications(intent);
	}

	/** A tapped push notification (extra "gcm") opens my notifications. */
	private void openNotifications(Intent intent) {
		if (intent.hasExtra("gcm")) {
			startActivity(new Intent(this, Notifications.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge each time the screen returns; a missing count reads as 0, which
		// hides it.
		updateNotificationCount(PreferenceManager.getDefaultSharedPreferences(this).getInt("notificationCount", 0));
	}

	/**
	 * A position outside 0 to 5 does nothing. Cases 0 to 2 swap a fragment in, while 3 and 4 start
	 * an activity over this screen and leave the current section in place.
	 */
	private void selectItem(int position) {
		switch (position) {
		case 0:
			show(new getLocation());
			break;
		case 1:
			show(new FriendsListActivity());
			break;
		case 2:
			show(new ServiceTabFragment());
			break;
		case 3:
			startActivity(new Intent(this, AmbulanceMenuPopup.class));
			break;
		case 4:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case 5:
			// Removes the saved token file and every key in the user preferences. The new-task and
			// clear-task flags drop this screen and anything under it, so Back from Login cannot
			// return to a signed-in screen.
			deleteFile("RenvaRix_Token");
			getSharedPreferences(Utils.PREFS_USER_NAME, Context.MODE_PRIVATE).edit().clear().commit();
			Intent login = new Intent(this, Login.class);
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(login);
			finish();
			break;
		}
	}

	/** Puts a section into content_frame in place of whatever the last one stacked there. */
	private void show(Fragment section) {
		FragmentManager fm = getSupportFragmentManager();
		// Pops every back-stack entry, including the first, so detail fragments stacked by the old
		// section do not come back on Back. The replace below adds nothing to the back stack.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.content_frame, section).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawer.isDrawerOpen(drawerList)) {
				drawer.closeDrawer(drawerList);
			} else {
				drawer.openDrawer(drawerList);
			}
			return true;
		}
		// This item comes from a menu that the shown section adds; the activity only handles its
		// click.
		if (item.getItemId() == R.id.imgcreatefeed) {
			startActivity(new Intent(this, CreateCase.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the count on the title bar and has the section's menu (the feed's bell) read it again;
	 * callable from any thread, with or without this screen.
	 */
	public static void updateNotificationCount(final int count) {
		// Posting to the main looper lets background threads call this. The null check covers
		// calls made before any MainActivity has run onCreate. For example, 3 shows "3", and 0 or
		// a negative count hides the badge.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ui_Count != null) {
					ui_Count.setText(String.valueOf(count));
					ui_Count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
					((Activity) ui_Count.getContext()).invalidateOptionsMenu();
				}
			}
		});
	}
}
