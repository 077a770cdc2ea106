package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SoapServer;

/** Runs the app against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static SoapServer server;

	@BeforeClass
	public static void startServer() {
		server = SoapServer.start(0);
		System.setProperty("renvarix.service.url", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Points the app at an address where no server answers, until serverBack, which each test ends with. */
	protected static void serverDown() {
		System.setProperty("renvarix.service.url", "http://127.0.0.1:1/wsService.asmx");
	}

	@After
	public void serverBack() {
		System.setProperty("renvarix.service.url", server.url());
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Waits until the list with that id is on screen with rows in it. */
	protected static void waitForRows(final Activity screen, final int listId) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(listId);
				return list != null && list.getChildCount() > 0;
			}
		});
	}

	/** Waits for the next activity the app starts and checks which one it is. */
	protected static Intent waitForStart(Class<?> activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull(started[0]);
		assertEquals(activity.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Creates the screen that the app last asked for, from the intent it gave. */
	protected static <T extends Activity> T open(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
	}

	/** Types the text into the screen's field. */
	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Checks that an uncaught exception on another thread, after the screens made so far, reaches the platform's handler. */
	protected static void assertCrashesReachThePlatform() throws Exception {
		final Throwable[] handed = new Throwable[1];
		Thread.UncaughtExceptionHandler platform = AppController.platformHandler;
		AppController.platformHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				handed[0] = throwable;
			}
		};
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException();
			}
		});
		try {
			crashing.start();
			crashing.join();
		} finally {
			AppController.platformHandler = platform;
		}
		assertTrue(handed[0] instanceof IllegalStateException);
	}

	/** The server's reply row for a login through the app's own call: token, MedalCount and the rest. */
	protected static JSONObject logInRow(String email, String password) throws Exception {
		return new JSONObject(new WebserviceCall().CheckLogin(email, password, "")).getJSONArray("Table").getJSONObject(0);
	}

	/** The session token the app keeps for the signed-in user. */
	protected static String sessionToken(Context context) {
		return context.getSharedPreferences(Utils.PREFS_USER_NAME, Context.MODE_PRIVATE).getString("token", "");
	}

	/** The first row the feed's search for that text finds, searched from where the tests stand. */
	protected static JSONObject searchRow(Context context, String text) throws Exception {
		String reply = new WebserviceCall().GetSearchFeeds(sessionToken(context), "", "", text, "12.97", "77.64");
		return new JSONObject(reply).getJSONArray("Table").getJSONObject(0);
	}

	protected static String token(String email, String password) throws Exception {
		return logInRow(email, password).getString("token");
	}

	/** A local user made on the server through the app's own sign-up call. */
	protected static void signUp(String name, String email, String password) {
		String reply = new WebserviceCall().SaveUser(email, password, name, new byte[0], "", email, "", 0, 1, 1,
				"", 0, true, "LOCAL", 0, 0, "", "SaveUser");
		if (!reply.contains("success")) {
			throw new IllegalStateException(reply);
		}
	}
}
