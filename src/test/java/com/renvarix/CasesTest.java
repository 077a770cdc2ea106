/*
 * Robolectric tests that drive the case screens end to end against the test server, covering
 * reporting a case with a camera photo and a place picked on a map, reading, posting, editing and
 * deleting comments, tagging users, and showing directions. Each test logs in through
 * FeedTest.openFeed, then finds a case's row by id in the static NewsFeedMain.feedItems list
 * through caseRow. It taps a button on that row and builds the screen the app started with open(),
 * from the intent the app gave. Map screens are checked through the text rows inside the map
 * fragment's view. idle() runs queued main-looper work so adapters and dialogs show the last
 * action before an assertion reads them.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CasesTest extends AppTest {

	/** The feed row of the case with that id. */
	static View caseRow(MainActivity main, int caseId) {
		// Looks the case up by id rather than by position, because load more, deletes and search
		// change which position a case sits at; FeedTest.row then scrolls the list so that
		// position has a laid-out view.
		for (int i = 0; i < NewsFeedMain.feedItems.size(); i++) {
			if (NewsFeedMain.feedItems.get(i).getCaseId() == caseId) {
				return FeedTest.row(main, i);
			}
		}
		// A missing id fails the test here instead of returning null, so callers can chain
		// findViewById on the result.
		throw new AssertionError("case " + caseId + " is not in the feed");
	}

	/** The map stand-in's rows on a screen: the camera line, then one per marker. */
	static ViewGroup mapView(Activity screen, int mapId) {
		// Takes the fragment's root view and then its first child, which holds one TextView per
		// row; both casts fail if the map fragment's view is laid out any other way.
		return (ViewGroup) ((ViewGroup) screen.getFragmentManager().findFragmentById(mapId).getView()).getChildAt(0);
	}

	/**
	 * Keeps the rows in order, so index 1 is the first marker and index 2 the second, as
	 * directionsShowTheCaseAndMe reads them.
	 */
	static List<String> mapRows(Activity screen, int mapId) {
		ViewGroup rows = mapView(screen, mapId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((TextView) rows.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** In a map picker: the device gets a fix there, which centres the map, and the user long-presses it. */
	static void pickOnMap(MapsCreate picker, double lat, double lng) {
		// The fix is delivered and the looper idled before the long press, so the map has already
		// centred there; the marker then carries the fix's coordinates, as the report test checks
		// with 12.9716, 77.6412.
		FeedTest.moveTo(lat, lng);
		idle();
		mapView(picker, R.id.map).performLongClick();
	}

	private static void idle() {
		// Runs only work already queued on the main looper; unlike waitFor it neither sleeps nor
		// waits for background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the Comments button of a case's feed row. */
	private static Comments openComments(MainActivity main, int caseId) throws Exception {
		// open checks that the started screen is CommentsNew, which the return type shows is a
		// kind of Comments; from a search result the test expects plain Comments instead.
		caseRow(main, caseId).findViewById(R.id.btncomments).performClick();
		return open(CommentsNew.class);
	}

	private static ListView comments(Comments screen) {
		ListView list = (ListView) screen.findViewById(R.id.lvComments);
		// Idling after the lookup lets a pending adapter refresh lay out its rows, so getCount and
		// getChildAt see the latest comments; callers call this again after each change.
		idle();
		return list;
	}

	private static boolean longPress(ListView list, int position) {
		// Calls the long-click listener directly with the row's view, passing position as both
		// position and id; the returned boolean says whether the screen handled the press.
		return list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	private static String comment(ListView list, int position) {
		// Reads the model object behind the row rather than the row's text, so an edit is checked
		// in the adapter's data even before the row view is rebound.
		return ((codeLearnChapter) list.getAdapter().getItem(position)).getComment();
	}

	@Test
	public void reportACaseWithPhotoAndPickedPlace() throws Exception {
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		shadowOf(main).clickMenuItem(R.id.imgcreatefeed);
		// The form is kept as a controller instead of going through open(), so it can later be
		// paused and resumed after the map picker returns.
		ActivityController<CreateCase> form = Robolectric.buildActivity(CreateCase.class,
				waitForStart(CreateCase.class)).setup();
		CreateCase screen = form.get();
		// Posting with no description is refused with a toast before anything else is checked.
		screen.findViewById(R.id.btnPostCase).performClick();
		assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btnCamera).performClick();
		// Takes the camera intent the form launched for a result; receiveResult hands back a 60 by
		// 40 red bitmap in the "data" extra, which the form shows in ivCasePicture.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(((ImageView) screen.findViewById(R.id.ivCasePicture)).getDrawable() != null);

		screen.findViewById(R.id.btnPickLocation).performClick();
		ActivityController<MapsCreate> map = Robolectric.buildActivity(MapsCreate.class, waitForStart(MapsCreate.class)).setup();
		MapsCreate picker = map.get();
		// Checks crash forwarding after the form and the picker have both been created.
		assertCrashesReachThePlatform();
		// This fix lies about 0.0016 degrees north and 0.0012 degrees east of the spot arrive()
		// uses, roughly 0.18 km and 0.13 km, so about 0.2 km away, which is the "0.2 Km" the
		// posted case shows in the feed.
		pickOnMap(picker, 12.9716, 77.6412);
		assertEquals("Emergency !!\n12.9716, 77.6412", mapRows(picker, R.id.map).get(1));
		picker.findViewById(R.id.btnSelectLoc).performClick();
		// Destroying the picker must leave no location listener registered; the LocationManager
		// shadow lists whatever listeners are still there.
		map.destroy();
		assertTrue(shadowOf((LocationManager) picker.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		// Pausing and resuming the form runs its resume path, where the place picked on the map is
		// shown in tvCaseLocation.
		form.pause().resume();
		assertEquals("12.9716, 77.6412", FeedTest.text(screen.getWindow().getDecorView(), R.id.tvCaseLocation));

		type(screen, R.id.etDescription, "Calf stuck in a storm drain");
		type(screen, R.id.etLandmark, "Behind the bus depot");
		screen.findViewById(R.id.btnPostCase).performClick();
		assertEquals("Case posted successfully...", ShadowToast.getTextOfLatestToast());
		// A successful post starts MainActivity, which waits for a fresh fix before loading, so
		// arrive() comes before waiting for rows.
		MainActivity feed = open(MainActivity.class);
		FeedTest.arrive();
		waitForRows(feed, R.id.list);
		View top = FeedTest.row(feed, 0);
		assertEquals("Ravi Kumar", FeedTest.text(top, R.id.txtname));
		assertEquals("Calf stuck in a storm drain", FeedTest.text(top, R.id.txtDesc1));
		assertEquals("0.2 Km", FeedTest.text(top, R.id.btnkm));
		// The picture from the camera bitmap is loaded back into the new case's row.
		FeedTest.waitForPicture((ImageView) top.findViewById(R.id.imgFeed));
	}

	@Test
	public void readTheCommentsAndPostOne() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		// Case 12 starts with one comment from the server, and posting one more makes two.
		Comments screen = openComments(main, 12);
		ListView list = comments(screen);
		assertEquals(1, list.getCount());
		assertEquals("Admin", FeedTest.text(list.getChildAt(0), R.id.tv_name));
		assertEquals("Shared with the Indiranagar volunteers.", FeedTest.text(list.getChildAt(0), R.id.tv_details));

		// An empty comment is refused with a toast before anything is sent.
		screen.findViewById(R.id.btnSendComment).performClick();
		assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.etComment, "The wound is cleaned, he is at Karunya now");
		screen.findViewById(R.id.btnSendComment).performClick();
		list = comments(screen);
		assertEquals(2, list.getCount());
		assertEquals("Priya Sharma", FeedTest.text(list.getChildAt(1), R.id.tv_name));
		// A comment just posted shows a relative time of zero minutes.
		assertEquals("0 mins ago", FeedTest.text(list.getChildAt(1), R.id.tv_date));
		// caseRow fetches the feed row again, and its count already reads 2 without the feed being
		// reloaded.
		assertEquals("2 Comments", FeedTest.text(caseRow(main, 12), R.id.btncomments));
	}

	@Test
	public void editAndDeleteMyCommentButNotAnothers() throws Exception {
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		Comments screen = openComments(main, 17);
		ListView list = comments(screen);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Position 0 is another user's comment: the listener returns false and no new dialog
		// appears, which the same-object check on the latest dialog proves.
		assertFalse(longPress(list, 0));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		longPress(list, 1);
		// Item 0 of the options dialog edits the comment and opens a second dialog whose view is
		// an EditText.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("I can bring a crate, bandages and water");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list = comments(screen);
		assertEquals("I can bring a crate, bandages and water", comment(list, 1));

		longPress(list, 1);
		// Item 1 deletes the comment, after a confirmation that answerYes accepts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		FeedTest.answerYes();
		assertEquals(1, comments(screen).getCount());
		// The count drops from 2 to 1; the app keeps the plural word even for one.
		assertEquals("1 Comments", FeedTest.text(caseRow(main, 17), R.id.btncomments));
	}

	@Test
	public void closedCaseFoundBySearchTakesNoNewComments() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		FeedTest.search(main, R.id.txtsearch, R.id.btnsearch, "koramangala");
		ExpandableListView results = (ExpandableListView) main.findViewById(R.id.lvExp);
		android.widget.ExpandableListAdapter found = results.getExpandableListAdapter();
		// Results are grouped by date, so every child of every group is scanned for case 1;
		// getChildView with no view to reuse builds a fresh row from the adapter, so the tap works
		// whether or not that row is laid out.
		for (int g = 0; g < found.getGroupCount(); g++) {
			for (int c = 0; c < found.getChildrenCount(g); c++) {
				if (((FeedItem) found.getChild(g, c)).getCaseId() == 1) {
					found.getChildView(g, c, false, null, results).findViewById(R.id.btncomments).performClick();
				}
			}
		}
		Comments screen = open(Comments.class);
		// For a closed case the comment bar is hidden, so no new comment can be typed.
		assertEquals(View.GONE, screen.findViewById(R.id.llCommentBar).getVisibility());
	}

	@Test
	public void tagTwoUsersOnACase() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		caseRow(main, 15).findViewById(R.id.btntags).performClick();
		TagFriend screen = open(TagFriend.class);
		ListView users = (ListView) screen.findViewById(R.id.lvTagFriends);
		// The tag screen starts with no users listed until a search is made.
		assertEquals(0, users.getCount());
		type(screen, R.id.etSearchTag, "zzzz");
		screen.findViewById(R.id.btnSearchTag).performClick();
		assertEquals("No records found", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.etSearchTag, "ravi");
		screen.findViewById(R.id.btnSearchTag).performClick();
		type(screen, R.id.etSearchTag, "admin");
		// A search with no match shows a toast, and after the two name searches the list holds two
		// users.
		screen.findViewById(R.id.btnSearchTag).performClick();
		assertEquals(2, users.getCount());
		users.setItemChecked(0, true);
		users.setItemChecked(1, true);
		screen.findViewById(R.id.btnSaveTags).performClick();
		assertEquals("Tags saved successfully", ShadowToast.getTextOfLatestToast());
		// Idling lets the feed row pick up the new tag count before it is read.
		idle();
		assertEquals("2 Tags", FeedTest.text(caseRow(main, 15), R.id.btntags));

		caseRow(main, 15).findViewById(R.id.btntags).performClick();
		users = (ListView) open(TagFriend.class).findViewById(R.id.lvTagFriends);
		assertEquals(2, users.getCount());
		// Reopening the tag screen lists the saved users, each with their city in brackets,
		// already checked.
		assertEquals("Ravi Kumar (Mysuru)", users.getItemAtPosition(0));
		assertTrue(users.isItemChecked(0) && users.isItemChecked(1));
	}

	@Test
	public void directionsShowTheCaseAndMe() throws Exception {
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		// Tapping the distance button of a case opens the directions map.
		caseRow(main, 17).findViewById(R.id.btnkm).performClick();
		DirectionMap screen = open(DirectionMap.class);
		List<String> rows = mapRows(screen, R.id.mapDirection);
		// Row 1 is the case's marker at its stored place, and row 2 is the device at the fix
		// arrive() gave.
		assertEquals("Destination\n12.9716, 77.6412", rows.get(1));
		assertEquals("My location\n12.97, 77.64", rows.get(2));
	}
}
