/*
 * Lists upcoming departures at one stop for one route and journey type, with expected and
 * scheduled times, and opens a departure's estimated-arrival screen when a row is tapped. Results
 * are cached in the static General.waitingDurationList and last_updated_time, so reopening the
 * screen shows the cached rows without a fetch. GetWaitingDurationinfo serves both the first load,
 * which shows a blocking progress dialog, and the refresh icon, which spins while a
 * "Refreshing..." label is shown. isforRefresh chooses the mode as each task is built. A tapped
 * row's ids and times are copied into General fields before the next screen starts.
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

public class Waiting_DurationAct extends Activity implements View.OnClickListener {
	/**
	 * Ends with the sNAPTAN key, so the escaped stop code is appended first and the sJourneyType
	 * and sRouteID keys follow it.
	 */
	public static String waitingDurationUrl = "http://timetable-api.example/Default.aspx?Device=Android&level=3&sNAPTAN=";
	ProgressDialog pd_wait;
	private ListView lv_waiting;
	TextView tv_stop, tv_towards, tv_back;
	private TextView tv_updated_time;
	ImageView iv_back;
	private ImageView iv_refresh;
	RelativeLayout rl_real_time, rl_contact_us, rl_time_table, rl_home;
	private WaitingDurationAdapter wAdapter;
	private boolean isforRefresh = false;
	/**
	 * Static, so the time of the last successful fetch outlives this activity and is shown again
	 * when onCreate reuses cached rows.
	 */
	public static String last_updated_time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting_duration_activity);
		LoadUiElements();
		// A non-empty cached list is shown as it is, with no network call. Only a null or empty
		// list leads to a fetch.
		if (General.waitingDurationList != null
				&& General.waitingDurationList.size() > 0) {
			tv_updated_time.setText("Last Updated On "
					+ Waiting_DurationAct.last_updated_time);
			LoadWaitingDurationList();
		} else {
			if (General.isOnline(getApplicationContext())) {
				// First-load mode: the task shows the blocking dialog instead of the
				// "Refreshing..." label.
				isforRefresh = false;
				// Emptied before the fetch. The task fills a list of its own and puts it here only when
				// every row parsed.
				General.waitingDurationList = new ArrayList<HashMap<String, String>>();
				new GetWaitingDurationinfo().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Check Internet Connection", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void LoadUiElements() {
		tv_stop = (TextView) findViewById(R.id.tv_stopname);
		tv_towards = (TextView) findViewById(R.id.tv_towars_name);
		tv_stop.setText("" + General.directionStopName);
		tv_towards.setText("" + General.towards);
		lv_waiting = (ListView) findViewById(R.id.lv_waiting);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		tv_updated_time = (TextView) findViewById(R.id.tv_last_update);

		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);

	}

	/**
	 * Called only after General.waitingDurationList holds the rows to show, since the adapter
	 * reads that static list directly.
	 */
	private void LoadWaitingDurationList() {
		wAdapter = new WaitingDurationAdapter(this);
		lv_waiting.setAdapter(wAdapter);
	}

	/**
	 * Ids 1 and 2 build the same indeterminate progress dialog. Only first loads use id 1, and
	 * onPostExecute removes it again.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.waiting__duration_activity, menu);
		return true;
	}

	/**
	 * Back opens Directions with a slide-right animation. Home clears the activities above
	 * MainActivity and finishes this one. The time-table tab points General.webUrl at the journey
	 * planner and opens WebViewActivity with isFrom "RealTime", which styles that screen and hides
	 * its back controls.
	 */
	@Override
	public void onClick(View v) {
		 if (v == iv_back || v == tv_back) {
			Intent iback = new Intent(getApplicationContext(),
					Directions.class);
			startActivity(iback);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (v == rl_real_time) {
			Intent irl_time = new Intent(getApplicationContext(),
					NearestStopAct.class);
			startActivity(irl_time);
		} else if (v == rl_home) {
			Intent irl_home = new Intent(getApplicationContext(),
					MainActivity.class);
			irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_home);
			finish();
		} else if (v == rl_time_table) {
			if (General.isOnline(Waiting_DurationAct.this)) {
				General.webUrl = "http://busoperator.example/services/journey-planner.php";
				Intent i = new Intent(getApplicationContext(),
						WebViewActivity.class);
				i.putExtra("isFrom", "RealTime");
				startActivity(i);
			} else
				General.showNoInternetAlert(Waiting_DurationAct.this);
		} else if (v == rl_contact_us) {
			Intent irl_contact = new Intent(getApplicationContext(),
					ContactUs.class);
			startActivity(irl_contact);
		} else if (v == iv_refresh) {
			if (General.isOnline(Waiting_DurationAct.this)) {
				// The flag must be set before the task is created. The task keeps it to choose refresh
				// or first-load behaviour.
				isforRefresh = true;
				// The icon keeps spinning until onPostExecute clears its animation, on success and
				// on failure alike.
				General.startAnimateView(iv_refresh);
				General.getLatestLocation(Waiting_DurationAct.this);
				new GetWaitingDurationinfo().execute();
			} else
				General.showNoInternetAlert(Waiting_DurationAct.this);
		}
	}

	/**
	 * Reads the static list on every call, so the rows change on screen when a new list is
	 * assigned and a new adapter is set.
	 */
	public class WaitingDurationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WaitingDurationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return General.waitingDurationList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new click listener is attached on every bind and captures the current position, so a
		 * recycled row view always opens the row it now shows.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.raw_waiting, null);
			}
			TextView tv_expected = (TextView) convertView
					.findViewById(R.id.tv_leaving_in);
			TextView tv_scheduled = (TextView) convertView
					.findViewById(R.id.tv_scheduled);
			RelativeLayout rl_main = (RelativeLayout) convertView
					.findViewById(R.id.rl_main);
			try {
				tv_expected.setText(""
						+ General.waitingDurationList.get(position).get(
								"Expected"));
				tv_scheduled.setText(""
						+ General.waitingDurationList.get(position).get(
								"Scheduled"));

				rl_main.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the selected row to the next screen through static General
						// fields. estimatedArrival is set to null before that screen starts.
						General.sJnID = General.waitingDurationList
								.get(position).get("JnID");
						General.sJnType = General.waitingDurationList.get(
								position).get("JourneyType");
						General.sStartedOn = General.waitingDurationList.get(
								position).get("Expected");
						General.leavingIn = General.waitingDurationList.get(
								position).get("LeavingIn");
						General.estimatedArrival = null;
						Intent i = new Intent(Waiting_DurationAct.this,EstimatedArriaval.class);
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
	public void onBackPressed() {
		// The hardware back button is disabled on this screen.
	}

	/**
	 * Each instance runs once: the first load and every refresh build a new task.
	 */
	public class GetWaitingDurationinfo extends AsyncTask<Void, Void, String> {

		// Kept from when the task is started, so a second tap on refresh does not change it.
		private final boolean refresh = isforRefresh;
		// Its own list, which replaces the shown one only when the result is "True", so a failed
		// refresh keeps the old rows.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			// The stop, journey type and route are each escaped.
			String AddParam = Uri.encode(General.sNaptan) + "&sJourneyType="
					+ Uri.encode(General.sJourneyType) + "&sRouteID=" + Uri.encode(General.sRouteId);
			String json = jParser.getJSONFromUrl(waitingDurationUrl + AddParam);
			// Stays empty unless parsing finishes. Both "" and "False" end in the No Data Found
			// toast, and the shown rows stay unchanged.
			String result = "";
			Log.e("DC", "data for Wduration are " + json);
			try {
				JSONArray jarray = new JSONArray(json);
				int arraySize = jarray.length();

				// Every entry needs all five keys. getString throws on a missing key, and that
				// drops the whole response, including rows already collected.
				if (arraySize > 0) {
					for (int i = 0; i < arraySize; i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						HashMap<String, String> childdata = new HashMap<String, String>();
						childdata.put("JnID", jobj.getString("JnID"));
						childdata.put("JourneyType",
								jobj.getString("JourneyType"));
						childdata.put("Expected", jobj.getString("Expected"));
						childdata.put("Scheduled", jobj.getString("Scheduled"));
						childdata.put("LeavingIn", jobj.getString("LeavingIn"));
						// Collected into the task's own list so the shown one stays intact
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
			// Runs on the UI thread before the fetch. A refresh keeps the current rows visible and
			// only changes the label.
			if (!refresh)
				showDialog(1);
			else
				tv_updated_time.setText("Refreshing...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress indicator is stopped before the result is checked, so it ends on
			// success, on failure and when an exception is thrown.
			if (!refresh)
				removeDialog(1);
			else
				iv_refresh.clearAnimation();
			try {
				if (result != null && result.equals("True")) {
					// The shown list is replaced only after a successful fetch.
					General.waitingDurationList = rows;
					// The timestamp is taken when the result arrives, not when the fetch began.
					last_updated_time = General.getCurrentTime();
					tv_updated_time.setText("Last Updated On "
							+ last_updated_time);
					LoadWaitingDurationList();
				} else {
					// showError
					Toast.makeText(getApplicationContext(), "No Data Found",
							Toast.LENGTH_LONG).show();
					// On a failed refresh the label goes from "Refreshing..." back to the time of
					// the previous successful fetch. A first load that fails leaves the label
					// unchanged.
					if (refresh)
						tv_updated_time.setText("Last Updated On "
								+ last_updated_time);
				}
			} catch (Exception e) {
			}

		}
	}
}
