/*
 * Drives the Services section end to end in Robolectric. It logs in, opens Services from the
 * drawer, and checks the eight service kinds, the NGO list ordered by distance and narrowed by
 * typed text, and the NGO and provider pages with their call, rating and directions buttons. It
 * also checks that pages keep their details when recreated. The helpers build on each other
 * (openServices, then openNgos, then openNgo), and every row click goes through choose, which
 * drains the main looper so handlers and started screens have run before the next step. The last
 * test skips the UI and calls WebserviceCall with login tokens to post, list and delete NGO
 * comments.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends AppTest {

	/** Logs in at the feed's place and opens Services from the drawer. */
	private static MainActivity openServices(String email, String password) throws Exception {
		// The drawer belongs to MainActivity, so the feed screen has to be up before drawer row 2
		// can be chosen.
		MainActivity main = FeedTest.openFeed(email, password);
		AccountTest.chooseInDrawer(main, 2);
		return main;
	}

	private static void choose(ListView list, int position) {
		// setSelection scrolls the row into view so it gets a child view, and the looper is
		// drained so that layout happens before the row is looked up.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row, so the position is shifted: with row 7
		// selected and row 4 first visible, child 3 is clicked. The position also serves as the
		// item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		// Drained again so that the item click handler, and any screen it starts, has run by the
		// time choose returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity openNgos(String email, String password) throws Exception {
		MainActivity main = openServices(email, password);
		// Row 0 of the kinds is NGO, and its list fills listView1 only after loading, so the rows
		// are awaited before any caller reads them.
		choose((ListView) main.findViewById(R.id.service_listview), 0);
		waitForRows(main, R.id.listView1);
		return main;
	}

	/** Opens the page of the NGO at that place in the list. */
	private static NGODetailNew openNgo(MainActivity main, int position) throws Exception {
		choose((ListView) main.findViewById(R.id.listView1), position);
		// The click opens a separate NGODetailNew screen, which is returned instead of the list.
		return open(NGODetailNew.class);
	}

	private static void rate(NGODetailNew page, float stars) {
		page.findViewById(R.id.text_rate_us).performClick();
		// Clicking the rate text shows a dialog, and the latest dialog is taken to be that one, so
		// the click must be what showed the most recent dialog.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((RatingBar) dialog.findViewById(R.id.dialogratingBar1)).setRating(stars);
		dialog.findViewById(R.id.dialogButtonOK).performClick();
	}

	/** The screen the app last asked for, turned once: it is made again from its saved state. */
	private static <T extends Activity> T turned(Class<T> screen) throws Exception {
		// The screen is built from the Intent the app started it with, so its extras carry the
		// same record. recreate then destroys it and makes it again from its saved state, and
		// callers check that the details are still on screen.
		return Robolectric.buildActivity(screen, waitForStart(screen)).setup().recreate().get();
	}

	static String dialled(Activity screen) {
		// Takes the next started screen off the queue, so each call checks one dial. It must be a
		// dial action, and its data, such as tel:9845012345, is returned.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getData().toString();
	}

	@Test
	public void servicesListTheEightKindsWithIcons() throws Exception {
		MainActivity main = openServices("priya@example.org", "priya123");
		assertCrashesReachThePlatform();
		ListView kinds = (ListView) main.findViewById(R.id.service_listview);
		assertEquals(8, kinds.getCount());
		assertEquals("NGO", FeedTest.text(kinds.getChildAt(0), R.id.txt_title_service));
		// Row 7 is not among the laid-out children, so the adapter is asked to build its view
		// directly.
		assertEquals("Pet Shop", FeedTest.text(kinds.getAdapter().getView(7, null, kinds), R.id.txt_title_service));
		ImageView icon = (ImageView) kinds.getChildAt(1).findViewById(R.id.img_icon_service);
		// Row 1 is the veterinary doctor kind, checked by the drawable resource its icon was made
		// from.
		assertEquals(R.drawable.veterinary_doctor, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void ngosNearMeNearestFirstAndFiltered() throws Exception {
		MainActivity main = openNgos("priya@example.org", "priya123");
		assertCrashesReachThePlatform();
		ListView ngos = (ListView) main.findViewById(R.id.listView1);
		assertEquals(5, ngos.getCount());
		// Row 0 must be the nearest NGO, 4.6 KM away, so the list puts the closest first.
		View nearest = ngos.getChildAt(0);
		assertEquals("Karunya Animal Care Trust", FeedTest.text(nearest, R.id.name));
		assertEquals("4.6 KM", FeedTest.text(nearest, R.id.distance));
		assertEquals("Suraksha Animal Welfare Society", FeedTest.text(ngos.getChildAt(1), R.id.name));
		// An NGO with no ratings shows an empty bar of 0 stars, while the third row shows 5.
		assertEquals(0f, ((RatingBar) ngos.getChildAt(1).findViewById(R.id.ratingBar1)).getRating(), 0.01);
		View third = ngos.getAdapter().getView(2, null, ngos);
		assertEquals("Jeevadaya Pet Hospital and Shelter", FeedTest.text(third, R.id.name));
		assertEquals(5f, ((RatingBar) third.findViewById(R.id.ratingBar1)).getRating(), 0.01);

		EditText filter = (EditText) main.findViewById(R.id.editTextSearch);
		filter.setText("mysuru");
		ngos = (ListView) main.findViewById(R.id.listView1);
		// The filter applies as the text changes: "mysuru" leaves a single NGO and "zzzz" leaves
		// none, so an unmatched filter empties the list.
		assertEquals(1, ngos.getCount());
		filter.setText("zzzz");
		assertEquals(0, ((ListView) main.findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void ngoPageShowsDetailsFacilitiesAndCalls() throws Exception {
		MainActivity main = openNgos("priya@example.org", "priya123");
		NGODetailNew page = openNgo(main, 0);
		assertCrashesReachThePlatform();
		assertEquals("Karunya Animal Care Trust", FeedTest.text(page.getWindow().getDecorView(), R.id.name));
		ImageView first = (ImageView) page.findViewById(R.id.service1);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(R.drawable.animal_transport, shadowOf(first.getDrawable()).getCreatedFromResId());
		page.findViewById(R.id.btn_call_now).performClick();
		assertEquals("tel:9845012345", dialled(page));

		// The second NGO has no phone number, so its call button shows a toast instead of
		// dialling.
		NGODetailNew noPhone = openNgo(main, 1);
		noPhone.findViewById(R.id.btn_call_now).performClick();
		assertEquals("No Phone Number", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesKeepTheirDetailsWhenTurned() throws Exception {
		MainActivity main = openNgos("priya@example.org", "priya123");
		// choose is used here rather than openNgo because turned builds its own copy of the page
		// from the start Intent.
		choose((ListView) main.findViewById(R.id.listView1), 0);
		NGODetailNew ngo = turned(NGODetailNew.class);
		assertEquals("Karunya Animal Care Trust", FeedTest.text(ngo.getWindow().getDecorView(), R.id.name));
		AccountTest.chooseInDrawer(main, 2);
		// Choosing row 1 of the kinds switches the same ListView to that kind's providers, and row
		// 0 of those opens a ServiceDetailActivity.
		choose((ListView) main.findViewById(R.id.service_listview), 1);
		choose((ListView) main.findViewById(R.id.service_listview), 0);
		ServiceDetailActivity page = turned(ServiceDetailActivity.class);
		assertEquals("Small animal surgery", FeedTest.text(page.getWindow().getDecorView(), R.id.specialization));
	}

	@Test
	public void rateAnNgoFirstAndLaterTimes() throws Exception {
		MainActivity main = openNgos("priya@example.org", "priya123");
		NGODetailNew first = openNgo(main, 0);
		rate(first, 5);
		// The bar shows 4.0 after a 5-star vote, and again after a 3-star vote on another NGO, so
		// it does not just echo the stars picked in the dialog.
		assertEquals(4.0f, ((RatingBar) first.findViewById(R.id.NGOratingbar)).getRating(), 0.01);

		NGODetailNew later = openNgo(main, 3);
		assertEquals("Nandi Paws Rescue Foundation", FeedTest.text(later.getWindow().getDecorView(), R.id.name));
		rate(later, 3);
		assertEquals(4.0f, ((RatingBar) later.findViewById(R.id.NGOratingbar)).getRating(), 0.01);
	}

	@Test
	public void directionsToAnNgo() throws Exception {
		MainActivity main = openNgos("priya@example.org", "priya123");
		openNgo(main, 0).findViewById(R.id.btn_get_direction).performClick();
		DirectionMap map = open(DirectionMap.class);
		List<String> rows = CasesTest.mapRows(map, R.id.mapDirection);
		// Row 1 is the destination NGO and row 2 the device location; each row has a title with
		// the coordinates on the next line.
		assertEquals("Destination\n12.9341, 77.619", rows.get(1));
		assertEquals("My location\n12.97, 77.64", rows.get(2));
	}

	@Test
	public void providersOfAKindAndTheirPage() throws Exception {
		MainActivity main = openServices("ravi@example.org", "ravi123");
		choose((ListView) main.findViewById(R.id.service_listview), 1);
		ListView doctors = (ListView) main.findViewById(R.id.service_listview);
		// The same ListView now lists the 3 providers of that kind, each a simple row with its
		// name in text1.
		assertEquals(3, doctors.getCount());
		assertEquals("Dr. Anita Rao", FeedTest.text(doctors.getChildAt(0), android.R.id.text1));
		choose(doctors, 0);
		ServiceDetailActivity page = open(ServiceDetailActivity.class);
		assertCrashesReachThePlatform();
		View screen = page.getWindow().getDecorView();
		assertEquals("Small animal surgery", FeedTest.text(screen, R.id.specialization));
		assertEquals("anita.rao@example.org", FeedTest.text(screen, R.id.email));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_ambulance).getVisibility());
		page.findViewById(R.id.call_now).performClick();
		assertEquals("tel:9845111222", dialled(page));
	}

	@Test
	public void ngoCommentsPostListAndDelete() throws Exception {
		String mine = token("priya@example.org", "priya123");
		WebserviceCall ws = new WebserviceCall();
		// The reply to posting is the whole comment list under Table, with the new comment as its
		// first row; its CommentID is kept for the deletes below.
		JSONArray list = new JSONObject(ws.PostNgoCommentAndGetList(mine, "3", "Clean kennels")).getJSONArray("Table");
		assertEquals("Clean kennels", list.getJSONObject(0).getString("Comment"));
		String id = list.getJSONObject(0).getString("CommentID");
		assertEquals(1, new JSONObject(ws.GetNgoCommentList(mine, "3")).getJSONArray("Table").length());

		// Deleting with another user's token gives an error text and the owner's token gives
		// success. Once the list is empty it comes back as {} rather than an empty Table.
		assertTrue(ws.deleteNgoComment(token("ravi@example.org", "ravi123"), id).contains("error"));
		assertEquals("success", ws.deleteNgoComment(mine, id));
		assertEquals("{}", ws.GetNgoCommentList(mine, "3"));
	}
}
