/*
 * Renders the launcher Login screen in Robolectric, checks that the user name field is visible,
 * and saves a PNG of the whole window. NATIVE graphics mode is what makes drawing the decor view
 * onto a Canvas produce real pixels.
 */
package com.renvarix;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher Login against the stand-in server, drawn to target/login.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().visible().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.etUserName).getVisibility());
		View screen = login.getWindow().getDecorView();
		// visible() has laid the window out, so the decor view has a real width and height; a zero
		// size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, or opening the stream fails.
		FileOutputStream out = new FileOutputStream("target/login.png");
		// Quality 100 has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
