/*
 * Drives the friends screen through Robolectric against the test server. Each test logs in,
 * switches to the friends screen, finds list rows by their displayed name, and taps a row's status
 * or disable icon, then answers the confirmation dialog that follows. Assertions read the drawable
 * id stored in each status view's tag, the latest toast and the list contents, and some check the
 * server directly with the session token. The last test works on FriendsListActivity's static
 * list, adapter and flags, so it relies on the login step having built that screen first.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {

	/**
	 * Logs in, then picks the friends entry in the drawer so that the list views the tests look up
	 * are on screen.
	 */
	private static MainActivity openFriends(String email, String password) throws Exception {
		MainActivity main = AccountTest.logIn(email, password);
		AccountTest.chooseInDrawer(main, 1);
		return main;
	}

	/** The row of the list shown in listId whose name is name, or null. */
	private static View row(MainActivity main, int listId, String name) {
		ListView list = (ListView) main.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The click must come first, because it opens the confirmation dialog that FeedTest.answer
	 * then presses with the given AlertDialog button constant.
	 */
	private static void tapAndAnswer(View icon, int button) {
		icon.performClick();
		FeedTest.answer(button);
	}

	@Test
	public void myFriendsAreListed() throws Exception {
		MainActivity main = openFriends("priya@example.org", "priya123");
		View ravi = row(main, R.id.friendListView, "Ravi Kumar");
		assertEquals("Mysuru", ((TextView) ravi.findViewById(R.id.address)).getText().toString());
		// The status view carries its drawable id as a tag, so an existing friend must show the
		// remove icon.
		assertEquals(R.drawable.remove_user, ravi.findViewById(R.id.friendstatus).getTag());
	}

	@Test
	public void searchUsersAndAddAFriend() throws Exception {
		signUp("Nila Rao", "nila@example.org", "secret1");
		signUp("Omar Ali", "omar@example.org", "secret1");
		MainActivity main = openFriends("omar@example.org", "secret1");
		FeedTest.search(main, R.id.etSearchFriend, R.id.btnSearchFriend, "nila");
		View nila = row(main, R.id.userListView, "Nila Rao");
		// A user who is not yet a friend shows the add icon.
		assertEquals(R.drawable.add_icon, nila.findViewById(R.id.friendstatus).getTag());

		// Cancelling must leave the server unchanged: a friend search with an empty name still
		// returns "{}", so nobody was added.
		tapAndAnswer(nila.findViewById(R.id.friendstatus), AlertDialog.BUTTON_NEGATIVE);
		String token = sessionToken(main);
		assertEquals("{}", new WebserviceCall().SearchGetFriendList(token, ""));
		// Confirming adds the friend, and that user drops out of the search results.
		tapAndAnswer(nila.findViewById(R.id.friendstatus), AlertDialog.BUTTON_POSITIVE);
		assertEquals("User added successfully to your friend list", ShadowToast.getTextOfLatestToast());
		assertNull(row(main, R.id.userListView, "Nila Rao"));

		// A search with no match only shows a toast. Popping the back stack then returns to the
		// friend list, and idling the main looper runs the pending reload so the new friend's row
		// is there.
		FeedTest.search(main, R.id.userSearch, R.id.userbtnsearch, "zzzz");
		assertEquals("No records found", ShadowToast.getTextOfLatestToast());
		main.getSupportFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(row(main, R.id.friendListView, "Nila Rao"));
	}

	@Test
	public void removeAFriend() throws Exception {
		MainActivity main = openFriends("ravi@example.org", "ravi123");
		// Counting rows before and after shows that exactly one row is removed, not merely the
		// named one hidden.
		int before = ((ListView) main.findViewById(R.id.friendListView)).getCount();
		tapAndAnswer(row(main, R.id.friendListView, "Priya Sharma").findViewById(R.id.friendstatus),
				AlertDialog.BUTTON_POSITIVE);
		assertEquals("User removed successfully from your friend list", ShadowToast.getTextOfLatestToast());
		assertEquals(before - 1, ((ListView) main.findViewById(R.id.friendListView)).getCount());
		assertNull(row(main, R.id.friendListView, "Priya Sharma"));
	}

	@Test
	public void adminDisablesAUserWhoseLoginIsThenRefused() throws Exception {
		signUp("Tara Das", "tara@example.org", "secret1");
		MainActivity main = openFriends("admin@example.org", "admin123");
		FeedTest.search(main, R.id.etSearchFriend, R.id.btnSearchFriend, "tara");
		View disable = row(main, R.id.userListView, "Tara Das").findViewById(R.id.imgdeleteuser);
		// When signed in as admin, the disable icon is visible on search rows.
		assertEquals(View.VISIBLE, disable.getVisibility());
		tapAndAnswer(disable, AlertDialog.BUTTON_POSITIVE);
		assertEquals("User disable successfully", ShadowToast.getTextOfLatestToast());
		assertNull(row(main, R.id.userListView, "Tara Das"));

		// Logging out and back in as the disabled user proves the change reached the server,
		// because that login is refused with a deactivation toast.
		SignUpTest.logOut();
		LoginTest.loginWith("tara@example.org", "secret1");
		assertEquals("Your account has been deactivated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusIconFollowsEachRowsFriendStatus() throws Exception {
		MainActivity main = openFriends("priya@example.org", "priya123");
		ListView list = (ListView) main.findViewById(R.id.friendListView);
		FriendsListViewAdapter adapter = FriendsListActivity.listAdapter;
		String token = sessionToken(main);
		String reply = new WebserviceCall().SearchGetFriendList(token, "");
		// The server sends isFriend as the number 1. Rewriting it as the string "true" checks that
		// rowItem also accepts that form, and the first row is then rebuilt straight from mylist
		// through the adapter.
		JSONObject ravi = new JSONObject(reply.replace("\"isFriend\":1", "\"isFriend\":\"true\"")).getJSONArray("Table").getJSONObject(0);
		FriendsListActivity.mylist.set(0, FriendsListActivity.rowItem(ravi));
		assertEquals(R.drawable.remove_user, adapter.getView(0, null, list).findViewById(R.id.friendstatus).getTag());
		// JSONObject.put returns the same object, so each rowItem call sees one object with only
		// isFriend changed. Boolean false gives the add icon, and later the numbers 1 and 0 are
		// fed in.
		FriendsListActivity.mylist.set(0, FriendsListActivity.rowItem(ravi.put("isFriend", false)));
		assertEquals(R.drawable.add_icon, adapter.getView(0, null, list).findViewById(R.id.friendstatus).getTag());

		// The click runs once with the admin flag set. The flag and variable_friend_flag are then
		// reset so that later rows are built in the non-admin state.
		adapter.isAdminFlagBool = true;
		adapter.getView(0, null, list).findViewById(R.id.friendstatus).performClick();
		adapter.isAdminFlagBool = false;
		FriendsListActivity.variable_friend_flag = 0;
		FriendsListActivity.mylist.set(0, FriendsListActivity.rowItem(ravi.put("isFriend", 1)));
		// This row is passed back below as convertView, checking that a recycled view whose icon
		// was clicked still ends up with the icon enabled.
		View row = adapter.getView(0, null, list);
		row.findViewById(R.id.friendstatus).performClick();
		FriendsListActivity.mylist.set(0, FriendsListActivity.rowItem(ravi.put("isFriend", 0)));
		assertTrue(adapter.getView(0, row, list).findViewById(R.id.friendstatus).isEnabled());
	}
}
