/*
 * Tests notifications from both ends. Other users act on cases through WebserviceCall with their
 * own tokens. The logged-in user then sees the results as posted system notifications, the bell
 * badge with its count in shared preferences, and rows on the Notifications screen. Rows lead on
 * to the NotificationCase card, with its comments, tags, close and delete actions, and to medal
 * assignment for a closed case. push walks the delivery path by broadcasting the intent, running
 * the receiver on the main looper and then starting the queued service by hand. Several tests
 * depend on the list showing the newest notification first.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NotificationsTest extends AppTest {

	/** What another user does on their own device: a comment on a case. */
	private static void comment(String token, int caseId, String text) {
		// Only the case id, the acting user's token and the text vary between calls.
		new WebserviceCall().sendComment(caseId, "", token, text, "0", "0", "0", "0", "0", "0");
	}

	/** The push service delivers a push; the receiver hands it to GcmMessageHandler, which posts it. */
	private static Notification push(String title, String message, String caseId) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Idling the main looper lets the receiver handle the broadcast. The service it starts is
		// then taken from the shadow's queue and run by hand, because Robolectric only records
		// started services.
		app.sendBroadcast(new Intent("pushy.me").putExtra("title", title).putExtra("message", message)
				.putExtra("CaseID", caseId));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(GcmMessageHandler.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()).create().startCommand(0, 1);
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification may be posted after startCommand returns, so the test polls until
		// exactly one is present and returns the one with id 1. This requires that no earlier
		// notification was posted in the test.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).size() == 1;
			}
		});
		return shadowOf(manager).getNotification(1);
	}

	private static int storedCount() {
		// Reads the unread count kept in default shared preferences, or 0 when it has never been
		// written.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("notificationCount", 0);
	}

	private static View bell(MainActivity main) {
		// The bell is a custom action view in the options menu, so it is reached through the
		// shadow's recorded menu.
		return shadowOf(main).getOptionsMenu().findItem(R.id.imgnotification).getActionView();
	}

	/** Logs in, and taps the feed's bell. */
	private static ListView openNotifications(String email, String password) throws Exception {
		bell(FeedTest.openFeed(email, password)).performClick();
		Notifications screen = open(Notifications.class);
		waitForRows(screen, R.id.lvNotifications);
		return (ListView) screen.findViewById(R.id.lvNotifications);
	}

	@Test
	public void aPushIsShownAndCountedOnTheBell() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		Notification shown = push("ResQ Rangers", "Ravi Kumar commented on your case 17", "17");
		assertEquals("ResQ Rangers", shadowOf(shown).getContentTitle());
		assertEquals("Ravi Kumar commented on your case 17", shadowOf(shown).getContentText());
		// One push raises the stored count to 1. Idling then lets the badge update, and it shows
		// the same count.
		assertEquals(1, storedCount());
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) bell(main).findViewById(R.id.tv_notification_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// Tapping the bell resets the stored count to 0, hides the badge and starts Notifications.
		bell(main).performClick();
		assertEquals(0, storedCount());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		waitForStart(Notifications.class);
	}

	@Test
	public void tappingThePushOpensMyNotifications() throws Exception {
		AccountTest.logIn("priya@example.org", "priya123");
		// The notification's content intent is replayed into a new MainActivity, which must go on
		// to the Notifications screen with rows.
		Intent tapped = shadowOf(push("ResQ Rangers", "Case 17 is closed.", "17").contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		waitForRows(open(Notifications.class), R.id.lvNotifications);
	}

	@Test
	public void othersCommentingAndTaggingMeShowInMyNotifications() throws Exception {
		String ravi = token("ravi@example.org", "ravi123");
		comment(ravi, 15, "I know this lake, I can bring a net");
		new WebserviceCall().EditTaggedFriends(ravi, 14, new ArrayList<String>(Arrays.asList("2")));

		// The tag was sent after the comment, so with newest first the tag is row 0 and the
		// comment is row 1. "0 mins ago" holds because the tag was just made, and a tag row hides
		// its phone line.
		ListView list = openNotifications("priya@example.org", "priya123");
		View tag = list.getChildAt(0);
		assertEquals("Ravi Kumar", FeedTest.text(tag, R.id.tv_name));
		assertEquals("Ravi Kumar tagged you on case 14", FeedTest.text(tag, R.id.tv_details));
		assertEquals("0 mins ago", FeedTest.text(tag, R.id.tv_date));
		assertEquals(View.GONE, tag.findViewById(R.id.tv_phone).getVisibility());
		assertEquals("Ravi Kumar commented on your case 15", FeedTest.text(list.getChildAt(1), R.id.tv_details));

		// The last row may lie beyond the laid-out children, so it is built through the adapter
		// instead of getChildAt. Its call button must dial the number it shows.
		View accepted = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("Naveen Kumar of Paws Express Transport accepted the call for case 6",
				FeedTest.text(accepted, R.id.tv_details));
		assertEquals("9845000105", FeedTest.text(accepted, R.id.tv_phone));
		accepted.findViewById(R.id.tv_call).performClick();
		assertEquals("tel:9845000105", ServicesTest.dialled((Notifications) list.getContext()));
	}

	@Test
	public void myNotificationsComeAPageAtATime() throws Exception {
		signUp("Asha", "asha@example.org", "secret1");
		String asha = token("asha@example.org", "secret1");
		String reply = new WebserviceCall().CreateCase("Dog stuck on a roof", "", 0, 0, 12.97, 77.64, 12.97, 77.64,
				asha, "Bengaluru", 0, "");
		String ravi = token("ravi@example.org", "ravi123");
		for (int i = 0; i < 16; i++) {
			// The reply carries the new case id as its second "~"-separated field, so all 16
			// comments go to the case this user just created.
			comment(ravi, Integer.parseInt(reply.split("~")[1]), "Update " + i);
		}

		ListView list = openNotifications("asha@example.org", "secret1");
		// The first page holds 15 rows. Load more brings in the 16th and, with nothing left to
		// load, hides the button.
		assertEquals(15, list.getCount());
		Notifications screen = (Notifications) list.getContext();
		screen.findViewById(R.id.btnloadmore).performClick();
		assertEquals(16, list.getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.btnloadmore).getVisibility());
	}

	@Test
	public void aNotificationOpensItsCaseWithItsActions() throws Exception {
		comment(token("ravi@example.org", "ravi123"), 16, "There is a water tap nearby");
		ListView list = openNotifications("admin@example.org", "admin123");
		// The new comment is the newest notification, so row 0 opens case 16, which shows a
		// comment count of 1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		NotificationCase card = open(NotificationCase.class);
		assertCrashesReachThePlatform();
		View view = card.getWindow().getDecorView();
		assertEquals("Case Id : 16", FeedTest.text(view, R.id.txtCaseID));
		assertEquals("Horse left tied up without water for two days", FeedTest.text(view, R.id.txtDesc1));
		assertEquals("1 Comments", FeedTest.text(view, R.id.btncomments));

		card.findViewById(R.id.btncomments).performClick();
		Comments comments = open(Comments.class);
		waitForRows(comments, R.id.lvComments);
		assertEquals("There is a water tap nearby",
				FeedTest.text(((ListView) comments.findViewById(R.id.lvComments)).getChildAt(0), R.id.tv_details));
		// From the card, comments and tags each open their own screen. Closing the case then
		// updates the status text on the same card, and reopening it hides the llambulance
		// section.
		card.findViewById(R.id.btntags).performClick();
		open(TagFriend.class);

		card.findViewById(R.id.btnclosecase).performClick();
		FeedTest.answerYes();
		assertEquals("Case Closed successfully !!!", ShadowToast.getTextOfLatestToast());
		assertEquals("Closed Case", FeedTest.text(view, R.id.txtCaseStatus));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.GONE, open(NotificationCase.class).findViewById(R.id.llambulance).getVisibility());
	}

	@Test
	public void aDeletedCaseClosesItsScreen() throws Exception {
		String ravi = token("ravi@example.org", "ravi123");
		comment(ravi, 10, "Is the dog still near the tank?");
		comment(ravi, 13, "I can come after work");
		// Case 13 was commented on last, so it is row 0 and case 10 is row 1.
		ListView list = openNotifications("admin@example.org", "admin123");
		list.performItemClick(list.getChildAt(0), 0, 0);
		NotificationCase card = open(NotificationCase.class);
		assertEquals("Case Id : 13", FeedTest.text(card.getWindow().getDecorView(), R.id.txtCaseID));
		shadowOf(card).clickMenuItem(android.R.id.home);

		// After case 10 is deleted on the server, its row opens a card that finishes at once with
		// the generic error toast.
		new WebserviceCall().UpdateCaseStatus(token("admin@example.org", "admin123"), "10", "Delete");
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(open(NotificationCase.class).isFinishing());
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

		list.performItemClick(list.getChildAt(0), 0, 0);
		card = open(NotificationCase.class);
		// Deleting from the card itself asks for confirmation, shows a toast and finishes the
		// card.
		card.findViewById(R.id.imgdeletecase).performClick();
		FeedTest.answerYes();
		assertEquals("Case Deleted successfully !!!", ShadowToast.getTextOfLatestToast());
		assertTrue(card.isFinishing());
	}

	@Test
	public void withoutAFixTheCaseAsksToTurnOnTheGps() throws Exception {
		FeedTest.logInWithLocation("admin@example.org", "admin123");
		// The card is built straight from an intent whose case id extra is a long, and it must
		// show the GPS alert.
		Robolectric.buildActivity(NotificationCase.class, new Intent().putExtra("CaseId", 16L)).setup();
		assertEquals("Turn on GPS or network and then try Again",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void assignMedalsForMyClosedCase() throws Exception {
		// Closing the case through the service makes the medal prompt appear in the owner's
		// notifications.
		new WebserviceCall().UpdateCaseStatus(token("priya@example.org", "priya123"), "17", "C");
		ListView list = openNotifications("priya@example.org", "priya123");
		assertEquals("Case 17 is closed. Give medals to those who helped.",
				FeedTest.text(list.getChildAt(0), R.id.tv_details));
		list.getChildAt(0).findViewById(R.id.tv_link).performClick();
		AssignMedal screen = open(AssignMedal.class);
		assertCrashesReachThePlatform();
		// Pressing done with nobody selected shows an alert instead of assigning.
		shadowOf(screen).clickMenuItem(R.id.actbtn_done);
		assertEquals("Please select user to assign medal.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		final ListView users = (ListView) screen.findViewById(R.id.listView);
		assertEquals("Admin", FeedTest.text(users.getChildAt(0), R.id.tv_name));
		users.getChildAt(0).findViewById(R.id.cbMedal).performClick();
		((TextView) screen.findViewById(R.id.AssignMedalSearch)).setText("ravi");
		// The search filters the list asynchronously, so the test waits for a single row and idles
		// the main looper before reading it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return users.getCount() == 1;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ravi Kumar", FeedTest.text(users.getChildAt(0), R.id.tv_name));
		users.getChildAt(0).findViewById(R.id.cbMedal).performClick();
		// The earlier selection survives the filtering: both chosen users appear in the names
		// strip, each followed by " x ".
		LinearLayout names = (LinearLayout) screen.findViewById(R.id.nameslist);
		assertEquals("Admin x ", ((TextView) names.getChildAt(0)).getText().toString());
		assertEquals("Ravi Kumar x ", ((TextView) names.getChildAt(1)).getText().toString());

		shadowOf(screen).clickMenuItem(R.id.actbtn_done);
		assertEquals("Medal assigned successfully.", ShadowToast.getTextOfLatestToast());
		// Assigning returns to MainActivity, and the server then reports one medal for the second
		// user. On reopening, the first checkbox found is checked and disabled.
		waitForStart(MainActivity.class);
		assertEquals(1, logInRow("ravi@example.org", "ravi123").getInt("MedalCount"));
		list.getChildAt(0).findViewById(R.id.tv_link).performClick();
		CheckBox given = (CheckBox) open(AssignMedal.class).findViewById(R.id.listView).findViewById(R.id.cbMedal);
		assertTrue(given.isChecked());
		assertFalse(given.isEnabled());
	}
}
