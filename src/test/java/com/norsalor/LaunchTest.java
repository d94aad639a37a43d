/*
 * Checks the app's entry path: the splash screen must start Home within three seconds, and Home
 * must show all five tiles and the four tab-bar buttons.
 */
package com.norsalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: README's start command runs this test alone. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensHomeWithItsTilesAndTabBar() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// A fixed wall-clock wait, so this test takes at least three seconds and depends on the
		// splash starting Home within it.
		Thread.sleep(3000);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		MainActivity home = Screens.open(MainActivity.class, started);
		for (int id : new int[] { R.id.iv_real_time, R.id.iv_tt, R.id.iv_con_us, R.id.iv_lt_news, R.id.iv_book_online,
				R.id.rl_home, R.id.rl_real_time, R.id.rl_time_table, R.id.rl_contact })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
	}
}
