/*
 * Walks the real-time path against the local fare API server: nearest stops, a stop's directions,
 * its next departures and one journey's later stops. setUp makes fetches run inline, grants fine
 * location and seeds one GPS location, so every screen sees the same position and the same
 * answers. The last test queues fetches instead and replays overlapping ones in a chosen order, to
 * check that lists are not doubled.
 */
package com.norsalor;

import static com.norsalor.Screens.click;
import static com.norsalor.Screens.next;
import static com.norsalor.Screens.open;
import static com.norsalor.Screens.row;
import static com.norsalor.Screens.rows;
import static com.norsalor.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Real time: nearest stops, their directions, next departures, later stops. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {

	@Before
	public void setUp() throws Exception {
		// Comes first so that fetches already run inline on the first screen opened.
		Screens.useApiStub();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(54.5968); // by City Hall, then Central Station
		here.setLongitude(-5.9300);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Home's Real Time tile, then the second nearest stop. */
	private Activity directionsOfSecondStop() throws Exception {
		Activity home = open(MainActivity.class, null);
		click(home, R.id.iv_real_time);
		Activity nearest = next(home);
		// Row 1 is the second nearest stop, Central Station, whose NAPTAN in these answers is
		// 7000A1.
		row(nearest, R.id.lv_nearest, 1).performClick();
		return next(nearest);
	}

	@Test
	public void nearestStopsAreListedNearestFirstAndOneOpensItsDirections() throws Exception {
		Activity home = open(MainActivity.class, null);
		click(home, R.id.iv_real_time);
		Activity nearest = next(home);
		assertTrue(nearest instanceof NearestStopAct);
		assertEquals(5, rows(nearest, R.id.lv_nearest));
		assertEquals("City Hall", text(row(nearest, R.id.lv_nearest, 0), R.id.tv_stop));
		assertEquals("Central Station", text(row(nearest, R.id.lv_nearest, 1), R.id.tv_stop));

		row(nearest, R.id.lv_nearest, 1).performClick();
		Activity directions = next(nearest);
		assertTrue(directions instanceof Directions);
		assertEquals("Central Station", ((TextView) directions.findViewById(R.id.tv_stopname)).getText().toString());
		// The tap hands the NAPTAN over through General.sNaptan, not an intent extra.
		assertEquals("7000A1", General.sNaptan);
	}

	@Test
	public void offlineNearestStopsShowTheToastAndNoList() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity nearest = open(NearestStopAct.class, null);
		assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
		// No adapter was attached offline, and Screens.rows counts that as 0.
		assertEquals(0, rows(nearest, R.id.lv_nearest));
	}

	@Test
	public void directionsListTheRoutesOnFromTheStopAndRefreshFetchesAgain() throws Exception {
		Activity directions = directionsOfSecondStop();
		assertEquals(3, rows(directions, R.id.lv_directions));
		assertEquals("Hospital", text(row(directions, R.id.lv_directions, 0), R.id.tv_stage));
		assertEquals("Harbour", text(row(directions, R.id.lv_directions, 2), R.id.tv_stage));

		TextView updated = directions.findViewById(R.id.tv_last_update);
		// The label is blanked and the shared list emptied, so only a real refresh fetch can bring
		// back both the timestamp and the three rows.
		updated.setText("");
		General.directionsList.clear();
		click(directions, R.id.iv_refresh);
		assertTrue(updated.getText().toString().startsWith("Last Updated On "));
		assertEquals(3, rows(directions, R.id.lv_directions));
	}

	@Test
	public void departuresThenTheLaterStopsOfOneJourney() throws Exception {
		Activity directions = directionsOfSecondStop();
		row(directions, R.id.lv_directions, 0).performClick(); // route 1 towards Hospital
		Activity waiting = next(directions);
		assertTrue(waiting instanceof Waiting_DurationAct);
		assertEquals(5, rows(waiting, R.id.lv_waiting));
		String first = text(row(waiting, R.id.lv_waiting, 0), R.id.tv_scheduled);
		// first is passed as the message, so a failure shows the text that was found.
		assertTrue(first, first.matches("\\d\\d:\\d\\d"));

		row(waiting, R.id.lv_waiting, 0).performClick();
		Activity later = next(waiting);
		assertTrue(later instanceof EstimatedArriaval);
		assertEquals(4, rows(later, R.id.lv_estimated));
		assertEquals("City Hall", text(row(later, R.id.lv_estimated, 0), R.id.tv_stop));
		// The later-stops screen shows General.leavingIn as it stands, which ends in " min".
		assertEquals(General.leavingIn, ((TextView) later.findViewById(R.id.tv_leaving_name)).getText().toString());
		assertTrue(General.leavingIn.endsWith(" min"));
	}

	@Test
	public void laterStopsAreListedOnceWhenFetchesOverlap() throws Exception {
		Activity directions = directionsOfSecondStop();
		row(directions, R.id.lv_directions, 0).performClick();
		Activity waiting = next(directions);
		row(waiting, R.id.lv_waiting, 0).performClick();
		Intent later = shadowOf(waiting).getNextStartedActivity();
		// From here on, started fetches are queued instead of run, so their order can be chosen.
		List<Runnable> fetches = Screens.holdFetches();

		// Recreated, as on rotation, while its first fetch still runs.
		ActivityController<EstimatedArriaval> screen = Robolectric.buildActivity(EstimatedArriaval.class, later)
				.setup().recreate();
		// Runs the first screen's fetch and the recreated screen's fetch one after another. Each
		// returns the same four stops, so a count of 4 shows no row was added twice.
		Screens.runInTurn(fetches);
		assertEquals(4, rows(screen.get(), R.id.lv_estimated));

		// Refresh tapped twice before the first refresh ends.
		screen.get().findViewById(R.id.iv_refresh).performClick();
		screen.get().findViewById(R.id.iv_refresh).performClick();
		// Both refresh fetches finish in turn, and the list must still hold 4, not 8.
		Screens.runInTurn(fetches);
		assertEquals(4, rows(screen.get(), R.id.lv_estimated));
	}
}
