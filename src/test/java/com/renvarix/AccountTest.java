/*
 * Robolectric tests of the account flow. They sign up through AppTest's signUp, log in with
 * LoginTest.loginWith, then drive MainActivity's drawer. chooseInDrawer clicks a drawer position
 * and idles the main looper so the work the click posted runs; positions 4 and 5 are the Change
 * password and Log out entries of MainActivity's MENU. One test checks both rejections of a
 * password change before accepting a new password and logging in with it. The other logs out and
 * checks that the session data is gone.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	static MainActivity logIn(String email, String password) throws Exception {
		LoginTest.loginWith(email, password);
		return open(MainActivity.class);
	}

	static void chooseInDrawer(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		// Idling runs what the click posted to the main looper, such as a fragment commit from
		// show.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void changePassword(ChangePwdActivity screen, String old, String fresh) {
		((EditText) screen.findViewById(R.id.etOldPwd)).setText(old);
		((EditText) screen.findViewById(R.id.etNewPwd)).setText(fresh);
		((EditText) screen.findViewById(R.id.etNewPwdConf)).setText(fresh);
		screen.findViewById(R.id.btnChangePwd).performClick();
	}

	@Test
	public void changePasswordFromTheDrawer() throws Exception {
		signUp("Jaya", "jaya@example.org", "secret1");
		MainActivity main = logIn("jaya@example.org", "secret1");
		chooseInDrawer(main, 4);
		ChangePwdActivity screen = open(ChangePwdActivity.class);
		assertCrashesReachThePlatform();

		changePassword(screen, "not-mine", "secret2");
		assertEquals("Please enter correct old password", ShadowToast.getTextOfLatestToast());
		changePassword(screen, "secret1", "abc");
		assertEquals("Password should be atleast 6 characters long.",
				((EditText) screen.findViewById(R.id.etNewPwd)).getError().toString());

		changePassword(screen, "secret1", "secret2");
		assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
		// After a successful change, Login must start, and only the new password is then used to
		// log in.
		waitForStart(Login.class);
		logIn("jaya@example.org", "secret2");
	}

	@Test
	public void logOutForgetsTheSession() throws Exception {
		signUp("Kiran", "kiran@example.org", "secret1");
		MainActivity main = logIn("kiran@example.org", "secret1");
		assertCrashesReachThePlatform();
		// MainActivity puts three spaces before the stored name.
		assertEquals("   Kiran", MainActivity.title_Name.getText().toString());
		chooseInDrawer(main, 5);
		waitForStart(Login.class);
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getFileStreamPath("RenvaRix_Token").exists());
		// The preferences file checked here by name must be the one logout clears.
		assertTrue(app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
