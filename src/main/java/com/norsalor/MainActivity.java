/*
 * Home screen. On create it clears the stored coordinates and reads a fresh location into General,
 * asking the user to enable location when none can be obtained. Each tile has a row layout and an
 * icon that trigger the same action: the real-time stop search, the contact screen, or web pages
 * for the time table, online booking and news. A web page is chosen by writing General.webUrl
 * before starting WebViewActivity, only when a network is active. The isFrom extra is "RealTime"
 * for the time table and "Home" for booking and news.
 */
package com.norsalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MainActivity extends Activity implements View.OnClickListener {

	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;
	private ImageView iv_realtime, iv_contact, iv_lnews, iv_bookonline, iv_tt;
	private GPSTracker gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		LoadUI();

		// Cleared first, so coordinates from an earlier visit are not kept when no new reading is
		// taken.
		General.currentLatitude = 0;
		General.currentLongitude = 0;

		gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			General.currentLatitude = gps.getLatitude();
			General.currentLongitude = gps.getLongitude();

			// A reading of exactly 0 for both values is treated as no fix yet and is only logged.
			if (General.currentLatitude == 0 && General.currentLongitude == 0) {

				Log.d("LocalPLatform", "Your Location is temparary unavailabe");

			} else {
				Log.d("LocalPLatform", "Current latitude "
						+ General.currentLatitude + "\n Current Longitude "
						+ General.currentLongitude);

			}

		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

	}

	private void LoadUI() {

		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);

		iv_realtime = (ImageView) findViewById(R.id.iv_real_time);
		iv_contact = (ImageView) findViewById(R.id.iv_con_us);

		iv_lnews = (ImageView) findViewById(R.id.iv_lt_news);
		iv_tt = (ImageView) findViewById(R.id.iv_tt);

		iv_bookonline = (ImageView) findViewById(R.id.iv_book_online);

		// Icons and row layouts share this listener, and onClick tells them apart by identity.
		iv_bookonline.setOnClickListener(this);
		iv_contact.setOnClickListener(this);
		iv_lnews.setOnClickListener(this);
		iv_tt.setOnClickListener(this);
		iv_realtime.setOnClickListener(this);

		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		if (v == rl_real_time || v == iv_realtime) {
			Intent irl_time = new Intent(getApplicationContext(),
					NearestStopAct.class);
			startActivity(irl_time);
			// Applied right after startActivity so the slide runs on this transition.
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else if (v == rl_time_table || v == iv_tt) {

			// Offline taps only show the connection toast and open nothing.
			if (General.isOnline(this)) {
				General.webUrl="http://busoperator.example/services/journey-planner.php";
				Intent i=new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("isFrom", "RealTime");
				startActivity(i);
			} else {
				General.showNoInternetAlert(this);
			}

		}else if(v==rl_contact_us || v==iv_contact){
			Intent irl_contact = new Intent(getApplicationContext(),
					ContactUs.class);
			startActivity(irl_contact);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

		}else if(v==iv_bookonline){
			
			if (General.isOnline(this)) {
				General.webUrl="http://ticketbooking.busoperator.example";
				Intent i=new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("isFrom", "Home");
				startActivity(i);
			} else {
				General.showNoInternetAlert(this);
			}
			
		}
		else if(v==iv_lnews){

			if (General.isOnline(this)) {
				General.webUrl="http://busoperator.example/news.php";
				Intent i=new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("isFrom", "Home");
				startActivity(i);
			} else {
				General.showNoInternetAlert(this);
			}
			

		}

	}

}
