/*
 * Tests of the main feed, together with helpers the other test classes share for logging in with
 * location permission, delivering location fixes, finding row views, typing searches, waiting for
 * pictures and answering dialogs. MainActivity loads nothing until a location fix arrives, so each
 * feed test logs in, calls arrive() and then waits for rows. The feed shows a first page with a
 * load-more bar below it, and a search switches to an expandable list grouped by date. Many
 * assertions read static lists the screens fill, such as NewsFeedMain.feedItems and the lists of
 * NewsFeedSearchActivity.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTest {

	/** Logs in; MainActivity waits for a location fix, then shows the feed of cases near it. */
	static MainActivity openFeed(String email, String password) throws Exception {
		// The fix must come after login, once MainActivity is listening for it, and the rows
		// appear only after the feed request answers.
		MainActivity main = logInWithLocation(email, password);
		arrive();
		waitForRows(main, R.id.list);
		return main;
	}

	static MainActivity logInWithLocation(String email, String password) throws Exception {
		// Both location permissions are granted before login, so MainActivity can ask for location
		// updates when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return AccountTest.logIn(email, password);
	}

	static void arrive() {
		// 12.97, 77.64 is also the spot searchRow in AppTest sends with its searches, so distances
		// and search results match the feed's.
		moveTo(12.97, 77.64);
	}

	/** The device gets a location fix there. */
	static void moveTo(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// The fix gets the current time; simulateLocation then hands it to every registered
		// listener.
		here.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** The row on screen for the list's item at position. */
	static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.list);
		// setSelection scrolls so the item has a laid-out view, and the child index counts from
		// the first visible position, so position 14 with position 10 first on screen is child 4.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void search(MainActivity main, int field, int button, String keyword) {
		EditText box = (EditText) main.findViewById(field);
		// The box is made the current focus before the text is typed, as a user's tap would do.
		shadowOf(main).setCurrentFocus(box);
		box.setText(keyword);
		main.findViewById(button).performClick();
		// Idling lets the search's results be shown before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the view shows a picture; Volley hands loaded pictures on after a short delay. */
	static void waitForPicture(final ImageView view) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each check moves the main looper's clock on by 100 ms so delayed deliveries run;
				// a width above zero rules out a drawable that has no picture in it.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0;
			}
		});
	}

	static void answerYes() {
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps that button of the latest dialog. */
	static void answer(int button) {
		// Idling after the tap runs the dialog's action and any follow-up it queues.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedShowsTheCasesNearMe() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		assertCrashesReachThePlatform();
		View row = row(main, 0);
		assertEquals("Priya Sharma", text(row, R.id.txtname));
		// Row 0 is the newest case, 17, which lies 0.2 km from the fix.
		assertEquals("Case Id : 17", text(row, R.id.txtCaseID));
		assertEquals("Open Case", text(row, R.id.txtCaseStatus));
		assertEquals("0.2 Km", text(row, R.id.btnkm));
		assertEquals("2 Comments", text(row, R.id.btncomments));
		assertEquals("1 Tags", text(row, R.id.btntags));
		// The delete icon stays hidden for a user who is not an admin.
		assertEquals(View.GONE, row.findViewById(R.id.imgdeletecase).getVisibility());
		waitForPicture((ImageView) row.findViewById(R.id.imgFeed));
		arrive();
		shadowOf(Looper.getMainLooper()).idle();
		// A second fix after the feed has loaded must find no listener left, so MainActivity stops
		// listening once it has its fix.
		assertTrue(shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void loadMoreAddsTheNextPageBelow() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		ListView list = (ListView) main.findViewById(R.id.list);
		// The first page holds 15 rows, and scrolling to the last one shows the load-more bar.
		assertEquals(15, list.getCount());
		row(main, 14);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutmore).getVisibility());
		main.findViewById(R.id.btnloadmore).performClick();

		// After load more, the row count equals what getTotalPage reports on the first item, and
		// the bar hides because no page is left.
		assertEquals(NewsFeedMain.feedItems.get(0).getTotalPage(), list.getCount());
		assertEquals("Case Id : 17", text(row(main, 0), R.id.txtCaseID));
		View last = row(main, list.getCount() - 1);
		assertEquals("Case Id : 1", text(last, R.id.txtCaseID));
		// The oldest case, 1, is last and closed.
		assertEquals("Closed Case", text(last, R.id.txtCaseStatus));
		assertEquals(View.GONE, main.findViewById(R.id.layoutmore).getVisibility());
	}

	@Test
	public void searchGroupsTheCasesByDate() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		search(main, R.id.txtsearch, R.id.btnsearch, "");
		// An empty search is refused with a toast naming what may be searched.
		assertEquals("Please enter caseID, city, name ", ShadowToast.getTextOfLatestToast());

		search(main, R.id.txtsearch, R.id.btnsearch, "mysuru");
		ExpandableListView results = (ExpandableListView) main.findViewById(R.id.lvExp);
		assertEquals(2, results.getExpandableListAdapter().getGroupCount());
		assertEquals("10 Dec 2026", results.getExpandableListAdapter().getGroup(0));
		// The results fall into two date groups, and the first group starts expanded.
		assertTrue(results.isGroupExpanded(0));

		// Once results are shown, further searches go through the second field and button.
		search(main, R.id.txtsearch1, R.id.btnsearch1, "17");
		results = (ExpandableListView) main.findViewById(R.id.lvExp);
		assertEquals("16 Dec 2026", results.getExpandableListAdapter().getGroup(0));
		assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));

		search(main, R.id.txtsearch1, R.id.btnsearch1, "1");
		// Child 1 of the expandable list is the first row under group 0, child 0 being the group
		// header; its ambulance bar is hidden.
		assertEquals(View.GONE, ((ExpandableListView) main.findViewById(R.id.lvExp)).getChildAt(1).findViewById(R.id.llambulance1).getVisibility());

		search(main, R.id.txtsearch1, R.id.btnsearch1, "Ravi");
		// The search results are also kept in NewsFeedSearchActivity's static list, which holds
		// five cases for this name.
		assertEquals(5, NewsFeedSearchActivity.feedItems.size());
	}

	@Test
	public void searchWithNoRowsOrNoServerShowsNoRecords() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		search(main, R.id.txtsearch, R.id.btnsearch, "zzzz");
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtnoreords).getVisibility());

		serverDown();
		search(main, R.id.txtsearch1, R.id.btnsearch1, "mysuru");
		// An unreachable server shows the same no-records text as a search with no rows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtnoreords).getVisibility());
		serverBack();
		search(main, R.id.txtsearch1, R.id.btnsearch1, "mysuru");
		// With the server back, the same search shows results again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvExp).getVisibility());
	}

	@Test
	public void pictureOpensFullScreenWithItsPlace() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		row(main, 0).findViewById(R.id.imgFeed).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		// The picture opens a dialog with the case's place, landmark and description beside the
		// full picture.
		assertEquals("Indiranagar, Bengaluru, Karnataka", text(preview.getWindow().getDecorView(), R.id.txtcaselocation));
		assertEquals("Landmark : Opposite CMH hospital", text(preview.getWindow().getDecorView(), R.id.txtcaselandmark));
		assertTrue(text(preview.getWindow().getDecorView(), R.id.txtcasedesc).startsWith("Injured stray dog"));
		waitForPicture((ImageView) preview.findViewById(R.id.iv_preview_image));
	}

	@Test
	public void posterNameOpensTheirProfile() throws Exception {
		MainActivity main = openFeed("ravi@example.org", "ravi123");
		row(main, 0).findViewById(R.id.txtname).performClick();
		// Tapping the poster's name opens a profile dialog with their role, city and experience.
		View profile = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Priya Sharma", text(profile, R.id.txt_comment_user_name));
		assertEquals("Volunteer", text(profile, R.id.txt_comment_role));
		assertEquals("Bengaluru", text(profile, R.id.txt_location));
		assertEquals("2 years", text(profile, R.id.txt_experience));
	}

	@Test
	public void closeAndReopenMyCaseButNotAnothers() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		// Row 2 is case 15, which the signed-in user posted.
		View mine = row(main, 2);
		assertEquals("Case Id : 15", text(mine, R.id.txtCaseID));
		mine.findViewById(R.id.btnclosecase).performClick();
		answerYes();
		assertEquals("Case Closed successfully !!!", ShadowToast.getTextOfLatestToast());
		assertEquals("Closed Case", text(mine, R.id.txtCaseStatus));
		mine.findViewById(R.id.btnclosecase).performClick();
		answerYes();
		assertEquals("Case ReOpened successfully !!!", ShadowToast.getTextOfLatestToast());
		// Tapping close on a closed case reopens it, and the stored status becomes "R".
		assertEquals("R", NewsFeedMain.feedItems.get(2).getCaseStatus());

		View others = row(main, 1);
		assertEquals("Case Id : 16", text(others, R.id.txtCaseID));
		others.findViewById(R.id.btnclosecase).performClick();
		answerYes();
		// Closing another user's case is refused, and its status text is left as it was.
		assertEquals("You are not authorized to close this case.", ShadowToast.getTextOfLatestToast());
		assertEquals("Open Case", text(others, R.id.txtCaseStatus));
	}

	@Test
	public void adminDeletesACase() throws Exception {
		MainActivity main = openFeed("admin@example.org", "admin123");
		ListView list = (ListView) main.findViewById(R.id.list);
		int before = list.getCount();
		View row = row(main, 4);
		assertEquals("Case Id : 13", text(row, R.id.txtCaseID));
		row.findViewById(R.id.imgdeletecase).performClick();
		answerYes();
		assertEquals("Case Deleted successfully !!!", ShadowToast.getTextOfLatestToast());
		assertEquals(before - 1, list.getCount());
		// After the delete the list holds one row fewer, and case 12 moves up into position 4.
		assertEquals("Case Id : 12", text(row(main, 4), R.id.txtCaseID));
	}

	@Test
	public void adminDeletesACaseFoundBySearch() throws Exception {
		MainActivity main = openFeed("admin@example.org", "admin123");
		search(main, R.id.txtsearch, R.id.btnsearch, "10");
		ExpandableListView results = (ExpandableListView) main.findViewById(R.id.lvExp);
		assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));
		results.getChildAt(1).findViewById(R.id.imgdeletecase).performClick();
		answerYes();
		assertEquals("Case Deleted successfully !!!", ShadowToast.getTextOfLatestToast());
		// Deleting from the search results also empties the group the case was in.
		assertEquals(0, results.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void staleSessionGoesBackToLogin() throws Exception {
		MainActivity main = logInWithLocation("ravi@example.org", "ravi123");
		// A bad token is written after login but before the fix, so the feed request that follows
		// is rejected and the app goes back to Login with a toast.
		main.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
		arrive();
		waitForStart(Login.class);
		assertEquals("Invalid user ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ambulanceOnWayOfACaseWithoutCoordinatesEndsTheWait() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		View row = CasesTest.caseRow(main, 6);
		for (FeedItem item : NewsFeedMain.feedItems) {
			// Clearing the latitude of case 6 leaves it with no place to send an ambulance to.
			if (item.getCaseId() == 6) item.setLat("");
		}
		row.findViewById(R.id.txtambulacetext).performClick();
		assertEquals(main.getString(R.string.str_errmsg), ShadowToast.getTextOfLatestToast());
		// The error toast is shown and the progress dialog is closed rather than left spinning.
		assertFalse(Utils.pd.isShowing());

		search(main, R.id.txtsearch, R.id.btnsearch, "6");
		// The same is checked on the search path, through the first row of the first date group.
		NewsFeedSearchActivity.listDataChild.get(NewsFeedSearchActivity.listDataHeader.get(0)).get(0).setLat("");
		((ExpandableListView) main.findViewById(R.id.lvExp)).getChildAt(1).findViewById(R.id.txtambulacetext).performClick();
		assertFalse(Utils.pd.isShowing());
	}

	@Test
	public void loadMoreAfterAFailedOneAddsTheNextPage() throws Exception {
		MainActivity main = openFeed("priya@example.org", "priya123");
		ListView list = (ListView) main.findViewById(R.id.list);
		row(main, 14);
		serverDown();
		main.findViewById(R.id.btnloadmore).performClick();
		serverBack();
		// A load more that fails leaves the 15 rows and keeps the bar, so a second tap with the
		// server back loads the rest.
		assertEquals(15, list.getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutmore).getVisibility());
		main.findViewById(R.id.btnloadmore).performClick();
		assertEquals(NewsFeedMain.feedItems.get(0).getTotalPage(), list.getCount());
	}
}
