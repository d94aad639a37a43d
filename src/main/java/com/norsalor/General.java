/*
 * Holds static state shared between activities: the selected stop, route and journey values that
 * EstimatedArriaval puts into its query, the row lists the screens show, and the web page to open.
 * Each list holds string maps and stays null until a screen assigns it. The helpers check
 * connectivity, spin a view, read a location, format the current time and show a connection toast.
 */
package com.norsalor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class General {

	public static String URL = "";

	public static String webUrl = "";

	public static String directionStopName = "";
	public static String stopAddress = "";
	public static String towards = "";

	public static double s_lat = 0.0;
	public static double s_lon = 0.0;
	public static String sNaptan = "";
	public static String sJourneyType = "";
	public static String sRouteId = "";

	public static String isFrom = "";

	public static String SelectFrom = "";
	public static String SelectTo = "";
	public static String sDate = "";
	public static String sJnID = "";
	public static String sJnType = "";
	public static String sStartedOn = "";
	public static String leavingIn = "";

	public static int width = 0;

	public static ArrayList<HashMap<String, String>> timeTableList;

	public static ArrayList<HashMap<String, String>> estimatedArrival;

	public static ArrayList<HashMap<String, String>> directionsList;

	public static ArrayList<HashMap<String, String>> waitingDurationList;

	public static ArrayList<HashMap<String, String>> stopList;

	public static ArrayList<HashMap<String, String>> stopListTTTo;

	/**
	 * Package-private; MainActivity resets both to 0 on start and logs 0 with 0 as no fix, while
	 * getLatestLocation overwrites them.
	 */
	static double currentLatitude = 0;
	static double currentLongitude = 0;
	public static ArrayList<HashMap<String, String>> stopListTT;

	/**
	 * Returns true whenever the connectivity service reports an active network, judged only by
	 * whether getActiveNetworkInfo returns an object.
	 */
	public static boolean isOnline(Context con) {

		ConnectivityManager conmanager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwinfo = conmanager.getActiveNetworkInfo();

		if (nwinfo != null) {
			return true;
		}
		return false;

	}

	/**
	 * Spins the view about its own centre (pivot at 0.5 of its width and height) once every 500
	 * ms, which is two turns a second. It repeats until the caller clears the animation.
	 */
	public static void startAnimateView(View v) {
		Animation rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		v.startAnimation(rotateAnimation);
	}

	/**
	 * On success it overwrites the stored coordinates; otherwise they keep their earlier values
	 * and the tracker shows its settings alert.
	 */
	public static void getLatestLocation(Context con) {
		GPSTracker gps = new GPSTracker(con);

		if (gps.canGetLocation()) {
			currentLatitude = gps.getLatitude();
			currentLongitude = gps.getLongitude();

		} else {

			gps.showSettingsAlert();
		}

	}

	/**
	 * Formats the device's local time as a month abbreviation, a two-digit day and a 12-hour clock
	 * with an AM/PM marker, with no year.
	 */
	public static String getCurrentTime() {
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, hh:mm a"); 
		String curr_time = dateTimeFormat.format(today);
		
		Log.e("Current Date Time", "Current Time "+curr_time);
		return curr_time;
	}

	public static void showNoInternetAlert(Context con) {

		Toast.makeText(con, "Please Check Internet Connection",
				Toast.LENGTH_SHORT).show();

	}

}
