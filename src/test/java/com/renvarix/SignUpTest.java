/*
 * Runs the three ways to create an account: the registration form, a Facebook login and a Google
 * account choice. After each one it proves the account was saved by logging out and reaching
 * MainActivity again with the same credentials. Logging out means deleting the saved token file.
 * The Facebook path is steered by the facebook.account system property, which Session reads when
 * it opens.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignUpTest extends AppTest {

	@After
	public void noFacebookAccount() {
		System.clearProperty("facebook.account");
	}

	private static ProfileCreation form(Intent started) {
		// Built from the Intent the app started, so extras such as LoginFlag and the Facebook name
		// and email reach the form.
		return Robolectric.buildActivity(ProfileCreation.class, started).setup().get();
	}

	@Test
	public void signUpThenLogInWithTheNewAccount() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnCreateAccount).performClick();
		Registration registration = open(Registration.class);
		type(registration, R.id.etName, "Gita");
		type(registration, R.id.etEmail, "gita@example.org");
		type(registration, R.id.etPassword, "short");
		registration.findViewById(R.id.btnSave).performClick();
		// A 5-character password is refused with this error on the field; secret1, typed next, has
		// the 6 characters needed.
		assertEquals("Password should be atleast 6 characters long.",
				((EditText) registration.findViewById(R.id.etPassword)).getError().toString());

		type(registration, R.id.etPassword, "secret1");
		type(registration, R.id.etExperience, "3");
		registration.findViewById(R.id.btnSave).performClick();
		waitForStart(MainActivity.class);

		logOut();
		LoginTest.loginWith("gita@example.org", "secret1");
		waitForStart(MainActivity.class);
	}

	@Test
	public void facebookNewUserSignsUpThenLogsStraightIn() throws Exception {
		// The format is id|Full Name|email. Session splits it, and the Facebook "me" request then
		// fills the form's name and email from it.
		System.setProperty("facebook.account", "70001|Hari Prasad|hari@example.org");
		Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.btnLoginWithFB).performClick();
		Intent started = waitForStart(ProfileCreation.class);
		assertEquals("FB", started.getStringExtra("LoginFlag"));
		ProfileCreation profile = form(started);
		assertEquals("Hari Prasad", ((EditText) profile.findViewById(R.id.etName)).getText().toString());
		assertEquals("hari@example.org", ((EditText) profile.findViewById(R.id.etEmail)).getText().toString());
		profile.findViewById(R.id.btnSave).performClick();
		waitForStart(MainActivity.class);

		logOut();
		// The second Facebook login goes through the popup and reaches MainActivity without the
		// profile form, because the account now exists.
		LoginPopupTest.openPopup().findViewById(R.id.btnLoginWithFB).performClick();
		waitForStart(MainActivity.class);
	}

	@Test
	public void googleNewUserSignsUpThenLogsStraightIn() throws Exception {
		pickGoogleAccount("isha@gmail.com");
		Intent started = waitForStart(ProfileCreation.class);
		assertEquals("GOOGLE", started.getStringExtra("LoginFlag"));
		ProfileCreation profile = form(started);
		type(profile, R.id.etName, "Isha");
		profile.findViewById(R.id.btnSave).performClick();
		waitForStart(MainActivity.class);

		logOut();
		pickGoogleAccount("isha@gmail.com");
		waitForStart(MainActivity.class);
	}

	static void logOut() {
		// Deletes the app's private file RenvaRix_Token, which these tests treat as logging out.
		RuntimeEnvironment.getApplication().deleteFile("RenvaRix_Token");
	}

	private static Login pickGoogleAccount(String account) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnGoogle).performClick();
		// The Google button starts the account chooser. Its result is answered with RESULT_OK and
		// the account name, as the chooser would answer, and the Login screen handles it.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(login).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		return login;
	}
}
