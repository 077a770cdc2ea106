/*
 * Tests the Login activity's form and its stored-token check. Logins go through loginWith, which
 * fills the form and taps the button. The outcome is read from toasts, field errors, the started
 * activity, the token file in app storage and the test server's records. Two tests instead write
 * the token file first and let Login act on it during setup, and one of them points the service
 * URL at a local HTTP server that sends an empty SOAP reply.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Returns the Login activity whether or not the login succeeds, so callers can inspect field
	 * errors and toasts.
	 */
	static Login loginWith(String email, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void loginOnTheFormOpensTheAppAndSavesThePushId() throws Exception {
		signUp("Asha", "asha@example.org", "secret1");
		loginWith("asha@example.org", "secret1");
		waitForStart(MainActivity.class);
		assertCrashesReachThePlatform();

		Context app = RuntimeEnvironment.getApplication();
		// The session token must be non-empty and must equal the private token file's contents
		// after trimming.
		String token = sessionToken(app);
		assertFalse(token.isEmpty());
		assertEquals(token, Utils.convertStreamToString(app.openFileInput("RenvaRix_Token")).trim());
		// The push id is recorded in the background, so the test polls the server until one
		// appears, then checks that it is not an error string.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.gcmIdOf("asha@example.org") != null;
			}
		});
		assertFalse(server.gcmIdOf("asha@example.org").startsWith("Error"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		signUp("Bala", "bala@example.org", "secret1");
		loginWith("bala@example.org", "wrong-one");
		assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyIdIsRefused() {
		Login login = loginWith("", "secret1");
		// An empty id is refused on the field itself, as an error rather than a toast.
		assertEquals("Please enter Your Id", ((EditText) login.findViewById(R.id.etUserName)).getError().toString());
	}

	@Test
	public void unreachableServerGivesAnError() {
		serverDown();
		loginWith("asha@example.org", "secret1");
		assertEquals("Unexpected error please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedTokenStaysSignedInUntilTheServerForgetsIt() throws Exception {
		signUp("Chitra", "chitra@example.org", "secret1");
		String token = token("chitra@example.org", "secret1");
		Context app = RuntimeEnvironment.getApplication();
		// A trailing newline in the file must not stop the stored token from being accepted and
		// MainActivity from starting.
		writeToken(app, token + "\n");
		Robolectric.buildActivity(Login.class).setup();
		waitForStart(MainActivity.class);

		// A token the server rejects gives an "Invalid..." toast, keeps the form on screen and
		// deletes the token file.
		writeToken(app, "no-such-token");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid"));
		assertNotNull(login.findViewById(R.id.etUserName));
		assertFalse(app.getFileStreamPath("RenvaRix_Token").exists());
	}

	private static void writeToken(Context app, String token) throws Exception {
		// MODE_PRIVATE replaces any existing file, so each call leaves only the given text.
		// getBytes uses the platform default charset.
		FileOutputStream out = app.openFileOutput("RenvaRix_Token", Context.MODE_PRIVATE);
		out.write(token.getBytes());
		out.close();
	}

	/** An ASMX service whose method returns null sends an empty LoginResponse. */
	@Test
	public void storedTokenCheckWithAnEmptyReplyShowsTheForm() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back through getAddress
		// when the service URL property is set.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<LoginResponse xmlns=\"http://ws.service.example/\" /></soap:Body></soap:Envelope>").getBytes("UTF-8");
				// The exact length is sent up front because the whole body is already in memory.
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		empty.start();
		System.setProperty("renvarix.service.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/wsService.asmx");
		try {
			writeToken(RuntimeEnvironment.getApplication(), "some-token");
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			// An empty LoginResponse must lead to the generic error toast with the form still
			// shown.
			assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
			assertNotNull(login.findViewById(R.id.etUserName));
		} finally {
			// Stopping with no delay in finally frees the port even when an assertion fails.
			empty.stop(0);
		}
	}
}
