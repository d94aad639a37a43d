/*
 * Walks the timetable search, from the Real Time screen's tab through origin, destination and date
 * to the times list, against the local fare API server. dateFrom picks each stop by name through
 * its index in the shown list, and timesOn sets the date picker and continues. General's cached
 * stop lists are nulled where a test needs the fetch itself to run.
 */
package com.norsalor;

import static com.norsalor.Screens.click;
import static com.norsalor.Screens.next;
import static com.norsalor.Screens.open;
import static com.norsalor.Screens.row;
import static com.norsalor.Screens.rows;
import static com.norsalor.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The timetable search: from, to, date, times. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

	@Before
	public void setUp() throws Exception {
		Screens.useApiStub();
	}

	/**
	 * Reads every row's tv_stop, building each row view anew.
	 */
	private static List<String> stops(Activity screen, int list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(screen, list); i++)
			names.add(text(row(screen, list, i), R.id.tv_stop));
		return names;
	}

	/** The Real Time screen's Time Table tab, then City Hall to University. */
	private Activity dateFromCityHallToUniversity() throws Exception {
		return dateFrom("City Hall", "University");
	}

	private Activity dateFrom(String origin, String destination) throws Exception {
		Activity nearest = open(NearestStopAct.class, null);
		click(nearest, R.id.rl_time_table);
		Activity from = next(nearest);
		// Chosen by name, so the test does not depend on the order of the list.
		row(from, R.id.lv_select_from, stops(from, R.id.lv_select_from).indexOf(origin)).performClick();
		Activity to = next(from);
		row(to, R.id.lv_select_to, stops(to, R.id.lv_select_to).indexOf(destination)).performClick();
		return next(to);
	}

	private static Activity timesOn(Activity date, int year, int month, int day) throws Exception {
		((DatePicker) date.findViewById(R.id.dt_picker)).updateDate(year, month, day);
		click(date, R.id.bt_continue);
		return next(date);
	}

	@Test
	public void fromListsEveryStopAndToAllButTheOrigin() throws Exception {
		// Nulled so that no list left by an earlier test stands in for the fetch.
		General.stopListTT = null;
		Activity nearest = open(NearestStopAct.class, null);
		click(nearest, R.id.rl_time_table);
		Activity from = next(nearest);
		assertTrue(from instanceof SelectFrom);
		List<String> all = stops(from, R.id.lv_select_from);
		assertEquals(7, all.size());
		assertTrue(all.contains("Harbour"));

		row(from, R.id.lv_select_from, all.indexOf("Harbour")).performClick();
		Activity to = next(from);
		assertTrue(to instanceof SelectTo);
		List<String> rest = stops(to, R.id.lv_select_to);
		// Seven stops less the chosen origin gives six.
		assertEquals(6, rest.size());
		assertFalse(rest.contains("Harbour"));
	}

	@Test
	public void aRunningDayListsDepartureAndArrivalTimes() throws Exception {
		Activity date = dateFromCityHallToUniversity();
		// Month 11 is December, because DatePicker counts months from 0.
		Activity times = timesOn(date, 2026, 11, 21); // Monday 21 December 2026
		// The chosen date is kept in General.sDate in the abbreviated-month form, and the times
		// screen prefixes it with "On".
		assertEquals("Dec 21, 2026", General.sDate);
		assertEquals("On Dec 21, 2026", text(times.getWindow().getDecorView(), R.id.tv_towars_name_new));
		assertEquals(33, rows(times, R.id.lv_tt));
		// Row 0 is the earliest journey: it leaves City Hall at 06:04, shown in tv_stop, and
		// reaches University at 06:16, shown in tv_time.
		assertEquals("06:04", text(row(times, R.id.lv_tt, 0), R.id.tv_stop));
		assertEquals("06:16", text(row(times, R.id.lv_tt, 0), R.id.tv_time));
	}

	@Test
	public void aStopNameWithAnAmpersandIsSearchedWhole() throws Exception {
		// The ampersand must reach the API as part of the stop name. A different first departure,
		// 06:09, shows that Market & Quay's own times were found.
		Activity times = timesOn(dateFrom("Market & Quay", "University"), 2026, 11, 21);
		assertEquals(33, rows(times, R.id.lv_tt));
		assertEquals("06:09", text(row(times, R.id.lv_tt, 0), R.id.tv_stop));
	}

	@Test
	public void toStopsAreListedOnceWhenTheScreenIsRecreatedDuringItsFetch() {
		General.stopListTTTo = null;
		// Both the first and the recreated SelectTo fetch run in turn. With no origin chosen all
		// seven stops are listed, so 7 shows none was listed twice.
		List<Runnable> fetches = Screens.holdFetches();
		ActivityController<SelectTo> to = Robolectric.buildActivity(SelectTo.class).setup().recreate();
		Screens.runInTurn(fetches);
		assertEquals(7, rows(to.get(), R.id.lv_select_to));
	}

	@Test
	public void aDayWithNoJourneysShowsNoDataFound() throws Exception {
		Activity times = timesOn(dateFromCityHallToUniversity(), 2026, 11, 20); // Sunday
		assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(times, R.id.lv_tt));
	}

	@Test
	public void aFailedRequestShowsNoStopsFound() {
		// Saved and restored in finally, because the URL is a static that later tests share.
		String url = SelectFrom.stopUrl;
		SelectFrom.stopUrl = "http://127.0.0.1:1/Default.aspx?level=11"; // nothing listens there
		General.stopListTT = null;
		try {
			Activity from = open(SelectFrom.class, null);
			// A refused connection makes JSONParser return the empty string, which leads to this
			// toast and no list.
			assertEquals("No Stops Founds", ShadowToast.getTextOfLatestToast());
			assertEquals(0, rows(from, R.id.lv_select_from));
		} finally {
			SelectFrom.stopUrl = url;
		}
	}
}
