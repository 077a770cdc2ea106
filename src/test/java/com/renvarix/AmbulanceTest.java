/*
 * Robolectric tests of the animal-transport flows. They cover picking a place on a map, booking
 * free and paid ambulances, calling drivers, tracking, posting ambulance cases, and releasing
 * location updates when map screens go away. tapMarker polls the map's child rows for a marker
 * label. answer waits for a dialog with an exact message before pressing a button. calls reads a
 * case's call log straight from the web service with the session token. Most tests start from
 * FeedTest's logged-in feed and reach the screens through drawer position 3 or a feed row's links.
 * Several check the result stored by the service as well as the screen.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AmbulanceTest extends AppTest {

	/** Waits until the screen's map shows a marker row that starts with text, and taps it. */
	private static void tapMarker(final Activity screen, final String text) throws Exception {
		// A one-element array lets the anonymous Callable store the row it finds, since it can
		// only capture final locals.
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup rows = CasesTest.mapView(screen, R.id.mapAmbulanceLoc);
				// Child 0 is skipped. There is no break, so when several rows match, the last one
				// is tapped.
				for (int i = 1; i < rows.getChildCount(); i++) {
					if (((TextView) rows.getChildAt(i)).getText().toString().startsWith(text)) row[0] = rows.getChildAt(i);
				}
				return row[0] != null;
			}
		});
		row[0].performClick();
	}

	/** Waits for a dialog that asks this, and answers it. */
	private static void answer(final String question, int button) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Matches the exact message of the latest dialog, and only while it is showing, so
				// an earlier dialog with the same text that has closed does not count.
				return dialog != null && dialog.isShowing() && question.equals(shadowOf(dialog).getMessage().toString());
			}
		});
		FeedTest.answer(button);
	}

	/** Taps the animal-transport link of a case's feed row. */
	private static AmbulanceLocationMap transportFor(MainActivity main, int caseId) throws Exception {
		CasesTest.caseRow(main, caseId).findViewById(R.id.llambulance1).performClick();
		return open(AmbulanceLocationMap.class);
	}

	/** The call log of a case, as the map screen reads it. */
	private static JSONArray calls(Activity screen, int caseId) throws Exception {
		String token = sessionToken(screen);
		return new WebserviceCall().Ambulance_GetCallStatus(caseId, token).getJSONArray("Table");
	}

	@Test
	public void askForAnAmbulanceAtAPlacePickedOnTheMap() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		// Drawer position 3 is the Animal transport entry, which starts AmbulanceMenuPopup.
		AccountTest.chooseInDrawer(main, 3);
		open(AmbulanceMenuPopup.class).findViewById(R.id.etAmbLocation).performClick();
		// Clicking the location field is expected to start the maps picker.
		maps picker = open(maps.class);
		CasesTest.pickOnMap(picker, 12.9716, 77.6412);
		picker.findViewById(R.id.btnSelectLoc).performClick();

		// The picker starts the popup again with CallFrom MAPS, so the popup instance started
		// after the pick is the one checked for the picked coordinates.
		AmbulanceMenuPopup popup = open(AmbulanceMenuPopup.class);
		assertCrashesReachThePlatform();
		assertEquals("12.9716, 77.6412", FeedTest.text(popup.getWindow().getDecorView(), R.id.etAmbLocation));
		popup.findViewById(R.id.btnContinue).performClick();
		AmbulanceLocationMap map = open(AmbulanceLocationMap.class);
		assertCrashesReachThePlatform();
		// The map opened from this popup is expected to hide the free-ambulance image.
		assertEquals(View.GONE, map.findViewById(R.id.imgv_Ambulancefree).getVisibility());
		tapMarker(map, "Marker\n12.975, 77.605");
		answer("Would you like to call for a paid animal operated by City Pet Ambulance @ Rs. 2000?", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your request has been logged. You will get response soon.", ShadowToast.getTextOfLatestToast());
		waitForStart(MainActivity.class);
		// The booking is checked on the service: the newest case at the picked place must have
		// BOOKED as its first call status.
		assertEquals("BOOKED", calls(main, newestCaseAt(main, "12.9716, 77.6412")).getJSONObject(0).getString("StatusDesc"));
	}

	@Test
	public void noPositionAsksToTurnOnTheGps() throws Exception {
		MainActivity main = FeedTest.logInWithLocation("ravi@example.org", "ravi123");
		AccountTest.chooseInDrawer(main, 3);
		open(AmbulanceMenuPopup.class);
		assertEquals("Turn on GPS or network and then try Again",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void freeAmbulancesNearAFeedCase() throws Exception {
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		AmbulanceLocationMap map = transportFor(main, 17);
		// For this feed case the paid section of the map must stay hidden.
		assertEquals(View.GONE, map.findViewById(R.id.lly_Paid).getVisibility());
		tapMarker(map, "Marker\n12.9341, 77.619");
		// Tapping the marker is expected to fill the nearest-ambulance line and to start
		// AmbulanceDetailsPopup.
		assertTrue(FeedTest.text(map.getWindow().getDecorView(), R.id.txt_nearest).startsWith("Nearest Ambulance 4."));
		AmbulanceDetailsPopup details = open(AmbulanceDetailsPopup.class);
		assertCrashesReachThePlatform();
		assertEquals("Karunya Animal Care Trust", FeedTest.text(details.getWindow().getDecorView(), R.id.tv_OperatedBy));
		ListView number = (ListView) details.findViewById(R.id.lstV_mobile);
		number.performItemClick(number.getChildAt(0), 0, 0);
		assertEquals("tel:9845000101", ServicesTest.dialled(details));
	}

	@Test
	public void bookAPaidAmbulanceForAFundedCase() throws Exception {
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		AmbulanceLocationMap map = transportFor(main, 10);
		map.findViewById(R.id.imgv_AmbulancePaid).performClick();
		tapMarker(map, "Marker\n13.02, 77.6");
		// Declining must send nothing, so the case's call log stays empty. The same marker is then
		// tapped again and accepted.
		answer("Would you like to call for a paid animal operated by Paws Express Transport @ Rs. 2000?", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, calls(main, 10).length());

		tapMarker(map, "Marker\n13.02, 77.6");
		answer("Would you like to call for a paid animal operated by Paws Express Transport @ Rs. 2000?", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Request sent to Paws Express Transport, the driver will call you",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("BOOKED", calls(main, 10).getJSONObject(0).getString("StatusDesc"));
	}

	@Test
	public void callTheAmbulanceThatAccepted() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		AmbulanceLocationMap map = transportFor(main, 6);
		map.findViewById(R.id.imgv_AmbulancePaid).performClick();
		// For this case the paid view shows the call button, which leads to the driver's details.
		assertEquals(View.VISIBLE, map.findViewById(R.id.btnCallAmbulance).getVisibility());
		map.findViewById(R.id.btnCallAmbulance).performClick();
		AmbulanceDetailsPopup details = open(AmbulanceDetailsPopup.class);
		assertEquals("Naveen Kumar", FeedTest.text(details.getWindow().getDecorView(), R.id.tv_DriverName));
		ListView number = (ListView) details.findViewById(R.id.lstV_mobile);
		number.performItemClick(number.getChildAt(0), 0, 0);
		// Calling the driver's number first asks for confirmation in a dialog; only the positive
		// answer leads to the dial checked below.
		answer("Would you like to call for a paid Ambulance @ Rs. 2000?", AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:9845000105", ServicesTest.dialled(details));
	}

	@Test
	public void trackTheAmbulanceOnItsWay() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		CasesTest.caseRow(main, 6).findViewById(R.id.txtambulacetext).performClick();
		AmbulanceCurrentPosition screen = open(AmbulanceCurrentPosition.class);
		List<String> rows = CasesTest.mapRows(screen, R.id.mapAmbulanceLoc);
		// Row 1 must be the case's own marker and row 2 the ambulance's; row 0 is not checked.
		assertEquals("Case Id :-6\n13.0358, 77.597", rows.get(1));
		assertEquals("Marker\n13.02, 77.6", rows.get(2));
	}

	/** How many location listeners of that screen class are still registered. */
	private static int locationListenersOf(Class<?> screen) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		int count = 0;
		for (LocationListener listener : shadowOf(manager).getLocationUpdateListeners()) {
			// Counts listeners whose enclosing class is the screen, which matches inner and
			// anonymous listener classes declared inside it. A top-level listener class has no
			// enclosing class and is never counted.
			if (listener.getClass().getEnclosingClass() == screen) count++;
		}
		return count;
	}

	@Test
	public void leavingTheMapStopsItsLocationUpdates() throws Exception {
		MainActivity main = FeedTest.openFeed("ravi@example.org", "ravi123");
		CasesTest.caseRow(main, 17).findViewById(R.id.llambulance1).performClick();
		// The started intent is replayed through an ActivityController, so the test owns the
		// lifecycle and can pause, stop and destroy the screen.
		ActivityController<AmbulanceLocationMap> map = Robolectric.buildActivity(AmbulanceLocationMap.class,
				waitForStart(AmbulanceLocationMap.class)).setup();
		// Waits until the nearest-ambulance line has text before counting listeners.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FeedTest.text(map.get().getWindow().getDecorView(), R.id.txt_nearest).length() > 0;
			}
		});
		assertEquals(1, locationListenersOf(AmbulanceLocationMap.class));
		map.pause().stop().destroy();
		// Going through pause, stop and destroy must leave none of this screen's listeners
		// registered.
		assertEquals(0, locationListenersOf(AmbulanceLocationMap.class));
	}

	@Test
	public void leavingTheFragmentMapStopsItsLocationUpdates() throws Exception {
		FeedTest.openFeed("ravi@example.org", "ravi123");
		// A plain Activity hosts the framework fragment so its lifecycle can be driven the same
		// way.
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new AmbulanceLocationMapFragment()).commitNow();
		assertCrashesReachThePlatform();
		// Waits until the latest dialog has closed before counting listeners.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		assertEquals(1, locationListenersOf(AmbulanceLocationMapFragment.class));
		host.pause().stop().destroy();
		assertEquals(0, locationListenersOf(AmbulanceLocationMapFragment.class));
	}

	/** The newest case posted at that place (other tests here post cases too), as the feed's search finds it. */
	private static int newestCaseAt(Activity screen, String place) throws Exception {
		return searchRow(screen, place).getInt("CaseID");
	}

	/** Waits for the post's toast and the map it opens, and checks that the map's case is the posted ambulance case. */
	private static void assertPosted(Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Case posted successfully...".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The case id comes from the CaseId extra of the map's start intent; 0 means the extra was
		// absent.
		int caseId = waitForStart(AmbulanceLocationMap.class).getIntExtra("CaseId", 0);
		String token = sessionToken(screen);
		String reply = new WebserviceCall().GetSearchNewsFeed_ForNotification(token, "", "", String.valueOf(caseId), "12.97", "77.64");
		// A reply of the text {} means no case matched; checking it first gives a message naming
		// the case id.
		assertNotEquals("no case " + caseId, "{}", reply);
		JSONObject posted = new JSONObject(reply).getJSONArray("Table").getJSONObject(0);
		assertEquals("Has engaged ambulance for crisis case at", posted.getString("Description"));
		// The posted case must carry its latitude as the text 12.97.
		assertEquals("12.97", posted.getString("Lat"));
	}

	/** The ambulance screen that nothing in the app hosts, put into the home screen's content frame. */
	private static AmbulanceFragment ambulanceFragment(MainActivity main) {
		AmbulanceFragment fragment = new AmbulanceFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Runs the commit at once so the fragment is attached before the test calls its methods.
		main.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void postAnAmbulanceCaseFromTheMenu() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		AccountTest.chooseInDrawer(main, 3);
		// Register and launchRingDialog(null) are two paths that must each post one case. The
		// popup is opened again from the drawer for the second path.
		open(AmbulanceMenuPopup.class).Register();
		assertPosted(main);
		AccountTest.chooseInDrawer(main, 3);
		open(AmbulanceMenuPopup.class).launchRingDialog(null);
		assertPosted(main);
	}

	@Test
	public void postAnAmbulanceCaseFromTheFragment() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		// A new fragment is put into the frame for each path, so each post starts from a fresh
		// screen.
		ambulanceFragment(main).Register();
		assertPosted(main);
		ambulanceFragment(main).launchRingDialog(null);
		assertPosted(main);
	}

	@Test
	public void leaveTheTrackingScreenAndOpenItWithLocationOff() throws Exception {
		MainActivity main = FeedTest.openFeed("priya@example.org", "priya123");
		CasesTest.caseRow(main, 6).findViewById(R.id.txtambulacetext).performClick();
		ActivityController<AmbulanceCurrentPosition> tracking = Robolectric.buildActivity(AmbulanceCurrentPosition.class,
				waitForStart(AmbulanceCurrentPosition.class)).setup();
		assertEquals(1, locationListenersOf(AmbulanceCurrentPosition.class));
		tracking.destroy();
		// Destroying the tracking screen must remove its only listener.
		assertEquals(0, locationListenersOf(AmbulanceCurrentPosition.class));

		LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With location switched off, the tracking screen must still open and show the ambulance's
		// marker in row 2.
		shadowOf(location).setLocationEnabled(false);
		CasesTest.caseRow(main, 6).findViewById(R.id.txtambulacetext).performClick();
		List<String> rows = CasesTest.mapRows(open(AmbulanceCurrentPosition.class), R.id.mapAmbulanceLoc);
		assertEquals("Marker\n13.02, 77.6", rows.get(2));
	}
}
