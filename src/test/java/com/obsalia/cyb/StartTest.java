/*
 * Launches the app the way its manifest declares and checks the first screens in order. The
 * Application object must be AppGlobal, and the main activity must ask for the first-run intro.
 * Once the intro's start button is pressed and its result is handed back to the main activity, the
 * home view must show.
 */
package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obsalia.application.AppGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The app starts from its manifest: the Application class, then the launcher, the first-run intro, the home tab. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsFromManifest() throws Exception {
		// The main activity is kept because it starts the intro, and the intro's result is later
		// returned to it.
		Activity main = Harness.launch();
		assertTrue(main.getApplication() instanceof AppGlobal);
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertNotNull(intro);
		assertEquals(FirstRunActivity.class.getName(), intro.getComponent().getClassName());
		Activity first = Harness.start(FirstRunActivity.class, intro);
		Harness.click(first, R.id.first_run_start);
		Harness.returnResult(main, first);
		// The pause lets the main activity react to the returned result before the home view is
		// checked.
		Harness.idle(1500);
		assertTrue(Harness.shows(main, R.id.FirstView));
		Harness.print(main, System.getProperty("start.png"));
	}
}
