/*
 * Shows the origin and destination stops chosen earlier, read from the shared General fields, and
 * lets the user pick a travel date on a DatePicker. Pressing continue (the button, its text or the
 * surrounding row) formats the picked date into General.sDate and opens the timetable result
 * screen, so both stops should already be set. The back controls return to the origin list, and
 * the bottom bar opens the other main screens.
 */
package com.norsalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the click listener for every tappable view, so onClick tells them apart by comparing the
 * clicked view with the stored fields.
 */
public class SelectDate extends Activity implements OnClickListener {

	ImageView iv_back;
	TextView tv_towards, tv_stop, tv_back, tv_cont;
	private DatePicker dt_picker;
	private Button bt_continue;
	private LinearLayout ll_continue;
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_date);
		// Must run after setContentView, since every findViewById call looks in the inflated
		// select_date layout.
		LoadUi();
	}

	private void LoadUi() {
		dt_picker = (DatePicker) findViewById(R.id.dt_picker);
		tv_stop = (TextView) findViewById(R.id.tv_stopname);
		tv_towards = (TextView) findViewById(R.id.tv_towars_name);
		tv_cont = (TextView) findViewById(R.id.tv_continue);
		// The empty-string concatenation turns a null stop name into the text null rather than
		// passing null to setText.
		tv_stop.setText("" + General.SelectFrom);
		tv_towards.setText("" + General.SelectTo);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		bt_continue = (Button) findViewById(R.id.bt_continue);
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		bt_continue.setOnClickListener(this);

		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);
		ll_continue = (LinearLayout) findViewById(R.id.ll_continue);

		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
		ll_continue.setOnClickListener(this);

		tv_cont.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_date, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// The hardware back button is ignored on this screen.
	}

	@Override
	public void onClick(View v) {
		// This chain handles back and continue; a second, independent chain below handles the
		// bottom bar, so a click matches at most one view in each.
		if (v == iv_back||v==tv_back) {
			Intent iback = new Intent(getApplicationContext(), SelectFrom.class);
			startActivity(iback);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}else if(v==bt_continue||v==tv_cont){
			int day=dt_picker.getDayOfMonth();
			// getMonth is zero-based, which matches the month argument of the Date constructor
			// below, so no adjustment is needed.
			int month=dt_picker.getMonth();
			int year=dt_picker.getYear();
			
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			   // The Date constructor counts years from 1900, hence year-1900: a picker year Y is
			   // passed as Y-1900 and the constructor adds 1900 back. The formatter uses the
			   // device's default locale, so the month abbreviation follows the device language.
			   String formattedDate = sdf.format(new Date(year-1900,month,day));

			
			
			Log.e("dt","dt is "+formattedDate);
		 // The date is handed on through General rather than as an Intent extra.
		 General.sDate=formattedDate;
			Intent iresult = new Intent(getApplicationContext(), TimeTable_Result.class);
			startActivity(iresult);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==ll_continue){
			int day=dt_picker.getDayOfMonth();
			int month=dt_picker.getMonth();
			int year=dt_picker.getYear();
			
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			   String formattedDate = sdf.format(new Date(year-1900,month,day));

			
			
			Log.e("dt","dt is "+formattedDate);
		 General.sDate=formattedDate;
			Intent iresult = new Intent(getApplicationContext(), TimeTable_Result.class);
			startActivity(iresult);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		if (v == rl_real_time) {

			Intent irl_time = new Intent(getApplicationContext(), NearestStopAct.class);
			startActivity(irl_time);

		} else if (v == rl_time_table) {

			Intent irl_timetable = new Intent(getApplicationContext(), SelectFrom.class);
			startActivity(irl_timetable);

		}

		else if (v == rl_home) {

			Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
			// screens above it are closed; finish also closes this one.
			irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_home);

			finish();

		} else if (v == rl_contact_us) {

			Intent irl_contact = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(irl_contact);

		}

	}

}
