/*
 * Exercises the login popup opened from the Login screen. Each test builds Login, taps its popup
 * button and works on the LoginPopup that results. The tests cover a successful login, server and
 * empty-field errors, the password visibility toggle, and the forgot-password screen reached from
 * the popup.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginPopupTest extends AppTest {

	/**
	 * Returns the LoginPopup that the click started, obtained through open.
	 */
	static LoginPopup openPopup() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnLoginPopup).performClick();
		return open(LoginPopup.class);
	}

	private static void fill(LoginPopup popup, String email, String password) {
		EditText field = (EditText) popup.findViewById(R.id.etUserName);
		// Makes the email field the window's focused view, as it would be after typing on a
		// device, before the fields are filled and login is tapped.
		shadowOf(popup).setCurrentFocus(field);
		field.setText(email);
		((EditText) popup.findViewById(R.id.etPassword)).setText(password);
		popup.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void loginThroughThePopupOpensTheApp() throws Exception {
		signUp("Dev", "dev@example.org", "secret1");
		fill(openPopup(), "dev@example.org", "secret1");
		waitForStart(MainActivity.class);
		assertCrashesReachThePlatform();
	}

	@Test
	public void popupShowsTheServersMessageAndEmptyFieldErrors() throws Exception {
		signUp("Esha", "esha@example.org", "secret1");
		LoginPopup popup = openPopup();
		fill(popup, "esha@example.org", "nope-nope");
		// The server's refusal arrives after the request completes, so the test polls for the
		// toast instead of reading it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Invalid email or password".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The same popup is reused here. An empty email is caught on the form and shown in the
		// error text view.
		fill(popup, "", "secret1");
		TextView error = (TextView) popup.findViewById(R.id.txt_wrong_password);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("Please enter email id", error.getText().toString());
	}

	@Test
	public void passwordCanBeShownAndHiddenAgainInEachNewPopup() throws Exception {
		// Closing the first popup after toggling finishes it, so the second popup is a new
		// instance.
		LoginPopup first = openPopup();
		first.findViewById(R.id.btn_change).performClick();
		first.findViewById(R.id.button_close).performClick();
		assertTrue(first.isFinishing());

		LoginPopup popup = openPopup();
		EditText password = (EditText) popup.findViewById(R.id.etPassword);
		View toggle = popup.findViewById(R.id.btn_change);
		// The first toggle in the new popup shows plain text, which proves it opened hidden. The
		// second toggle restores the password variation.
		toggle.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
		toggle.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void forgottenPasswordShowsTheServersReply() throws Exception {
		signUp("Farah", "farah@example.org", "secret1");
		openPopup().findViewById(R.id.btnForgot).performClick();
		ForgotPwd forgot = open(ForgotPwd.class);
		((EditText) forgot.findViewById(R.id.etEmail)).setText("farah@example.org");
		forgot.findViewById(R.id.btnSend).performClick();
		final TextView result = (TextView) forgot.findViewById(R.id.txtResult);
		// The reply is shown asynchronously, so the test waits for any text and then checks that
		// it names the address that was sent.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result.getText().length() > 0;
			}
		});
		assertTrue(result.getText().toString().contains("farah@example.org"));
	}
}
