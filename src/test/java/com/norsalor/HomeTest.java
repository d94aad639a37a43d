/*
 * Robolectric tests for Home's location read, its tiles and offline behaviour, Contact Us's
 * intents, the web page screen and the map balloon. Permissions, providers, cached locations and
 * connectivity are set through shadows of the system services before a screen is opened, since
 * opening runs its whole setup. Screens.open builds an activity, and Screens.next opens whatever
 * the last tap started, so each test walks the screens as the app links them.
 */
package com.norsalor;

import static com.norsalor.Screens.click;
import static com.norsalor.Screens.next;
import static com.norsalor.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Home, Contact Us, the web pages and the map balloon. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Shadow of the application's LocationManager, through which tests switch providers and seed
	 * cached locations.
	 */
	private static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Seeds the location that getLastKnownLocation returns for that provider. No updates are ever
	 * delivered.
	 */
	private static void lastFix(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		locations().setLastKnownLocation(provider, fix);
	}

	@Test
	public void homeReadsTheLocationFromGpsElseTheNetwork() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Both providers hold a location, so GPS wins, giving 54.6 and -5.93 rather than the
		// network's 54.5.
		lastFix(LocationManager.GPS_PROVIDER, 54.6, -5.93);
		lastFix(LocationManager.NETWORK_PROVIDER, 54.5, -5.8);
		open(MainActivity.class, null);
		assertEquals(54.6, General.currentLatitude, 0);
		assertEquals(-5.93, General.currentLongitude, 0);

		// With GPS off, GPSTracker falls back to the network location. Location is still
		// available, so no settings prompt appears.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		open(MainActivity.class, null);
		assertEquals(54.5, General.currentLatitude, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withLocationOffOrNotPermittedHomeOffersTheLocationSettings() {
		// No permission is granted yet, so GPSTracker never queries the providers and Home shows
		// the prompt.
		Activity home = open(MainActivity.class, null); // no permission granted
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Now permitted but with both providers off, canGetLocation is false again, so the prompt
		// must appear a second time.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home = open(MainActivity.class, null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click is handled through the main looper, and idling runs it before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		// No location is read, so the latitude is GPSTracker's 0.
		assertEquals(0, General.currentLatitude, 0);
	}

	@Test
	public void homeTilesOpenTheirScreens() throws Exception {
		Activity home = open(MainActivity.class, null);
		click(home, R.id.iv_real_time);
		assertTrue(next(home) instanceof NearestStopAct);
		click(home, R.id.iv_con_us);
		assertTrue(next(home) instanceof ContactUs);

		// Parallel arrays: tile i must open the web screen with page i and isFrom value i. Only
		// the timetable tile passes RealTime.
		int[] tiles = { R.id.iv_tt, R.id.iv_book_online, R.id.iv_lt_news };
		String[] pages = { "http://busoperator.example/services/journey-planner.php",
				"http://ticketbooking.busoperator.example", "http://busoperator.example/news.php" };
		String[] isFrom = { "RealTime", "Home", "Home" };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			Activity web = next(home);
			assertEquals(isFrom[i], web.getIntent().getStringExtra("isFrom"));
			assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
	}

	@Test
	public void offlineWebTilesShowTheToastAndOpenNothing() {
		// With no active network, the app's online check fails, so each web tile must toast and
		// start nothing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity home = open(MainActivity.class, null);
		for (int tile : new int[] { R.id.iv_tt, R.id.iv_book_online, R.id.iv_lt_news }) {
			// Reset for each tile, so every loop pass checks its own toast.
			ShadowToast.reset();
			click(home, tile);
			assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void contactUsCallsMailsAndOpensTheWebsiteWhoseBackReturns() throws Exception {
		Activity contact = open(ContactUs.class, null);
		// Read from the screen itself, so the test holds for whatever number and address the
		// layout shows.
		String number = ((TextView) contact.findViewById(R.id.tv_no)).getText().toString();
		click(contact, R.id.tv_no);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());

		String mail = ((TextView) contact.findViewById(R.id.tv_mailV)).getText().toString();
		click(contact, R.id.tv_mailV);
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		// The mail intent is wrapped in a chooser, so the address is read from the inner intent in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(mail, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(contact, R.id.tv_webV);
		Activity web = next(contact);
		assertEquals("ContactUs", web.getIntent().getStringExtra("isFrom"));
		// Back from a page opened by Contact Us must start Contact Us, as its isFrom extra says.
		click(web, R.id.tv_back);
		assertTrue(next(web) instanceof ContactUs);
	}

	@Test
	public void theJourneyPlannerPageMarksTheTimeTableTabAndHidesBack() {
		// The web screen loads General.webUrl, so it is set before opening. RealTime is the isFrom
		// value the timetable tile passes.
		General.webUrl = "http://busoperator.example/services/journey-planner.php";
		Activity web = open(WebViewActivity.class, new Intent().putExtra("isFrom", "RealTime"));
		assertEquals(General.webUrl, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals(Color.BLACK, ((TextView) web.findViewById(R.id.tv_time_table)).getCurrentTextColor());
		assertEquals(View.VISIBLE, web.findViewById(R.id.tv_time_tableh).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.iv_back).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.tv_back).getVisibility());
	}

	@Test
	public void theBalloonShowsItsItemsTitle() {
		CustomBalloonOverlayView<CustomOverlayItem> balloon = new CustomBalloonOverlayView<CustomOverlayItem>(
				RuntimeEnvironment.getApplication(), 20);
		// GeoPoint takes millionths of a degree, so 54600000 is 54.6 degrees.
		balloon.setData(new CustomOverlayItem(new GeoPoint(54600000, -5930000), "Central Station", "Stop 7000A1"));
		assertEquals("Central Station",
				((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
	}
}
