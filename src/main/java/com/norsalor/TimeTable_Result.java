/*
 * Shows the departure and arrival times for a trip between two stops on a chosen date, taken from
 * the shared General fields SelectFrom, SelectTo and sDate. onCreate binds the views and then, if
 * the device is online, starts GetTimeTableinfo. That task shows progress dialog 1, fetches and
 * parses a JSON array off the UI thread, and on success hands its rows to General.timeTableList
 * before attaching TimetableAdapter. The adapter reads that shared list on every call, so the list
 * must be replaced before the adapter is set. Bottom-bar taps open other screens, and the hardware
 * back button does nothing.
 */
package com.norsalor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTable_Result extends Activity implements View.OnClickListener {
	ProgressDialog pd_wait;
	private ListView lv_timetable;
	/**
	 * Base query string ending with the sFromStop key, so the escaped start stop is appended right
	 * after it and the sToStop and sDate keys follow.
	 */
	public static String timeTableUrl = "http://timetable-api.example/Default.aspx?level=12&sFromStop=";
	private TimetableAdapter ttAdapter;
	TextView tv_stops, tv_to,tv_date, tv_back;
	ImageView iv_back;
	RelativeLayout rl_real_time, rl_contact_us, rl_time_table, rl_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_table_result);
		// Must run after setContentView, because findViewById only finds views in the layout that
		// has already been inflated.
		LoadUi();
		if (General.isOnline(getApplicationContext())) {
			// Emptied before the fetch. The task fills a list of its own and puts it here only when
			// every row parsed.
			General.timeTableList = new ArrayList<HashMap<String, String>>();
			new GetTimeTableinfo().execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Builds a fresh adapter each time it is called. It is called only after General.timeTableList
	 * holds the new rows, because getCount and getView read that list.
	 */
	private void LoadTimeTableList() {
		ttAdapter = new TimetableAdapter(this);
		lv_timetable.setAdapter(ttAdapter);
	}

	/**
	 * The header shows General.SelectFrom, SelectTo and sDate. The "" + prefix turns a null field
	 * into the text "null" instead of throwing.
	 */
	private void LoadUi() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_timetable = (ListView) findViewById(R.id.lv_tt);
		tv_stops = (TextView) findViewById(R.id.tv_stopname);
		tv_to = (TextView) findViewById(R.id.tv_towars_name);
		tv_date = (TextView) findViewById(R.id.tv_towars_name_new);
		tv_stops.setText("" + General.SelectFrom);
		tv_date.setText("On "+General.sDate);
		tv_to.setText("" + General.SelectTo);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);

		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.time_table__result, menu);
		return true;
	}

	/**
	 * Keeps no copy of the data: each call reads the static General.timeTableList, so the list
	 * shows whatever that field holds when it is drawn.
	 */
	public class TimetableAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TimetableAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return General.timeTableList.size();
		}

		/**
		 * Returns the position itself, not the row map. Code that needs a row reads
		 * General.timeTableList at that index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the ListView supplies one, so each bind only sets the two texts.
		 * A row without a DeptTime or ArrTime key shows "null", because HashMap.get returns null
		 * and the concatenation prints it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.raw_tt_result, null);
			}
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_stop);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			try {
				tv_title.setText("" + General.timeTableList.get(position).get("DeptTime"));
				tv_time.setText("" + General.timeTableList.get(position).get("ArrTime"));
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/**
	 * The first if chain handles back and the time-table tab, and a second, separate chain handles
	 * the rest. Each view matches one branch at most. Only the real-time branch adds
	 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen; the others leave it on the stack.
	 */
	@Override
	public void onClick(View v) {
		 if (v == iv_back || v == tv_back) {
			Intent iback = new Intent(getApplicationContext(),
					SelectDate.class);
			startActivity(iback);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (v == rl_time_table) {
			Intent irl_timetable = new Intent(getApplicationContext(),
					SelectFrom.class);
			startActivity(irl_timetable);
		}
		if (v == rl_real_time) {
			Intent irl_time = new Intent(getApplicationContext(),
					NearestStopAct.class);
			irl_time.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_time);
			finish();
		} else if (v == rl_home) {
			Intent irl_home = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(irl_home);
		} else if (v == rl_contact_us) {
			Intent irl_contact = new Intent(getApplicationContext(),
					ContactUs.class);
			startActivity(irl_contact);
		}
	}

	/**
	 * Ids 1 and 2 build the same indeterminate progress dialog and keep it in pd_wait. The fetch
	 * task uses id 1 and releases it with removeDialog(1).
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 1: {
			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;
		}
		case 2: {
			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;
		}
		default:
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		// The hardware back button is disabled on this screen.
	}

	/**
	 * Used once per screen creation. onPreExecute shows dialog 1 on the UI thread, doInBackground
	 * fetches and parses on a worker thread, and onPostExecute publishes the rows and dismisses
	 * the dialog back on the UI thread.
	 */
	public class GetTimeTableinfo extends AsyncTask<Void, Void, String> {

		// Its own list, so a recreated screen's fetch never adds to it.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			// Each value is trimmed, then escaped, so "Dublin Airport" is sent as
			// "Dublin%20Airport" and "&" as "%26".
			String AddParam = Uri.encode(General.SelectFrom.trim())
					+ "&sToStop=" + Uri.encode(General.SelectTo.trim()) + "&sDate="
					+ Uri.encode(General.sDate.trim());

			String json = jParser.getJSONFromUrl(timeTableUrl + AddParam);
			// Stays empty if parsing throws. onPostExecute treats "" the same as "False" and shows
			// the No Data Found toast.
			String result = "";
			Log.e("DC", "data for time table are " + json);
			try {
				// Response text that is not a JSON array throws here and is caught below, so
				// result stays empty.
				JSONArray jarray = new JSONArray(json);
				int arraySize = jarray.length();

				// An empty array gives "False". If an entry lacks DeptTime or ArrTime, getString
				// throws. Rows added before that entry are not used, and no adapter is set.
				if (arraySize > 0) {
					for (int i = 0; i < arraySize; i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						HashMap<String, String> childdata = new HashMap<String, String>();
						childdata.put("DeptTime", jobj.getString("DeptTime"));
						childdata.put("ArrTime", jobj.getString("ArrTime"));

						rows.add(childdata);

					}
					result = "True";
				} else
					result = "False";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Only "True" publishes the rows. "False" (an empty array) and "" (a parse
				// failure) both show the toast and leave the shared list empty, as onCreate set
				// it.
				if (result != null && result.equals("True")) {
					General.timeTableList = rows;
					LoadTimeTableList();
				} else {
					// showError
					Toast.makeText(getApplicationContext(), "No Data Found",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
			// Sits outside the try block, so the dialog is removed even if publishing the rows or
			// showing the toast throws.
			removeDialog(1);
		}
	}
}
