/*
 * Shows the stops nearest the passenger's last known location. onCreate starts GetNearestStopinfo
 * when online. The task fetches the stops with the coordinates in the query and parses each row's
 * StageName and NAPTAN off the UI thread. On success it publishes the rows to General.stopList and
 * attaches NearestStopAdapter, which reads that list live. Tapping a row records the stop in
 * General and opens Directions. The tab bar leads to Home, the timetable or Contact Us.
 */
package com.norsalor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of real time: the stops nearest the passenger, nearest first. The list in
 * General.stopList is fetched afresh each time the screen opens.
 */
public class NearestStopAct extends Activity implements View.OnClickListener {

	/**
	 * Created by onCreateDialog(1) when onPreExecute calls showDialog(1), and discarded by
	 * removeDialog(1) in onPostExecute, so each fetch gets a fresh spinner.
	 */
	ProgressDialog pd_wait;
	private ListView lv_nearest;
	private NearestStopAdapter nAdapter;
	/**
	 * The latitude is appended at request time, then "&sLng=" and the longitude.
	 */
	public static String nearestStopUrl = "http://api.faresystem.example/Default.aspx?Device=Android&level=1&sLat=";
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearest_stop_activity);
		LoadUI();
		// Called before the fetch, which builds its URL from General.currentLatitude and
		// currentLongitude.
		General.getLatestLocation(this);
		if (General.isOnline(getApplicationContext())) {
			// Emptied before the fetch. The task fills a list of its own and puts it here only when
			// every row parsed.
			General.stopList = new ArrayList<HashMap<String, String>>();
			new GetNearestStopinfo().execute();
		} else {
			// No adapter is attached on this path, so the list shows no rows.
			General.showNoInternetAlert(this);
		}
	}

	private void LoadUI() {
		lv_nearest = (ListView) findViewById(R.id.lv_nearest);

		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);

		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
	}

	private void LoadNearestStopList() {
		// A new adapter on each successful fetch. It holds no rows itself and always reads
		// General.stopList.
		nAdapter = new NearestStopAdapter(this);
		lv_nearest.setAdapter(nAdapter);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only id 1 is used. Any other id gets null, meaning no dialog.
		if (id == 1) {
			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;
		}
		return null;
	}

	public class GetNearestStopinfo extends AsyncTask<Void, Void, String> {

		// Its own list, so a recreated screen's fetch never adds to it.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(Void... params) {
			// Stays "" when parsing throws. A failed request gives "", new JSONArray("") throws,
			// and onPostExecute treats the "" result like "False" and shows the toast.
			String result = "";

			JSONParser jParser = new JSONParser();
			String strJson = jParser.getJSONFromUrl(nearestStopUrl + General.currentLatitude
					+ "&sLng=" + General.currentLongitude);
			Log.e("DC", "data for nearest stops are " + strJson);
			try {
				JSONArray jarray = new JSONArray(strJson);
				int arraySize = jarray.length();
				if (arraySize > 0) {
					for (int i = 0; i < arraySize; i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						HashMap<String, String> childdata = new HashMap<String, String>();
						// getString throws if a key is absent. That abandons the whole parse with
						// result "", and the rows already added are never published.
						childdata.put("StageName", jobj.getString("StageName"));
						childdata.put("NAPTAN", jobj.getString("NAPTAN"));
						rows.add(childdata);
					}
					result = "True";
				} else {
					result = "False";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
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
				if (result != null && result.equals("True")) {
					// The shared list is replaced only here, on the UI thread, so the adapter
					// never sees a half-built list.
					General.stopList = rows;
					LoadNearestStopList();
				} else {
					Toast.makeText(getApplicationContext(), "No Stops Founds", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			// Reached on every path, since the try above catches any exception.
			removeDialog(1);
		}
	}

	public class NearestStopAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NearestStopAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the live shared list, so a later replacement of General.stopList changes what
			// this adapter reports.
			return General.stopList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled view is reused as it is. The text and listener below are set again on
				// every call, so it shows and acts on the current position.
				convertView = inflater.inflate(R.layout.raw_select, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_stop);
			RelativeLayout rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_main);
			try {
				tv_title.setText("" + General.stopList.get(position).get("StageName"));
				rl_main.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chosen stop goes to Directions through General's fields, not intent
						// extras. The row is read at tap time from the current shared list.
						General.directionStopName = General.stopList.get(position).get("StageName");
						General.sNaptan = General.stopList.get(position).get("NAPTAN");
						// Directions reuses a non-empty list whatever the stop, so it is cleared
						// for the newly chosen one.
						General.directionsList = null;
						Intent i = new Intent(NearestStopAct.this, Directions.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Real Time is this screen, so its tab has no branch.
		if (v == rl_home) {
			Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP returns to a Home already in the task instead of stacking another one, and
			// finish drops this screen.
			irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_home);
			finish();
		} else if (v == rl_time_table) {
			// This screen is not finished here, so Back from the timetable returns to it.
			Intent irl_timetable = new Intent(getApplicationContext(), SelectFrom.class);
			startActivity(irl_timetable);
		} else if (v == rl_contact_us) {
			Intent irl_contact = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(irl_contact);
		}
	}
}
