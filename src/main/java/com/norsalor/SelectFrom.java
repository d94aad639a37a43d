/*
 * Lists every stop so the user can choose where the trip starts. The list lives in the shared
 * General.stopListTT: onCreate reuses it when it already has rows, otherwise it starts
 * GetStopinfoTT, which downloads a JSON array of stops off the main thread and, on success, stores
 * it and attaches StopAdapter. Tapping a row saves the stop name in General.SelectFrom, builds
 * General.stopListTTTo from every other stop and opens the destination screen. Back and the home
 * tab return to MainActivity.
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
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SelectFrom extends Activity implements OnClickListener {

	private ListView lv_from;
	private StopAdapter sAdapter;
	ProgressDialog pd_wait;
	/**
	 * Public and static; the fetch reads it on the background thread.
	 */
	public static String stopUrl = "http://stops.example/Default.aspx?level=11";
	
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_from);
		LoadUi();
		// A non-empty list from an earlier visit is shown at once without a network call.
		if (General.stopListTT != null && General.stopListTT.size() > 0) {

			LoadStopListTT();

		} else {

			// With no connection the list stays as it was and only a toast is shown.
			if (General.isOnline(getApplicationContext())) {
				// Emptied before the fetch. The task fills a list of its own and puts it here only when
				// every row parsed.
				General.stopListTT = new ArrayList<HashMap<String, String>>();
				new GetStopinfoTT().execute();
			} else {
				Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Finds the list and bottom-bar views and routes bottom-bar taps to onClick.
	 */
	private void LoadUi() {

		lv_from = (ListView) findViewById(R.id.lv_select_from);

		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);

		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);

	}

	/**
	 * Call only once General.stopListTT is non-null, because the adapter reads its size.
	 */
	private void LoadStopListTT() {
		sAdapter = new StopAdapter(SelectFrom.this);
		lv_from.setAdapter(sAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_from, menu);
		return true;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {

		case 1:
			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;
		case 2:

			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;

		}
		return null;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
	 * shared list and the views are touched only in onPostExecute.
	 */
	public class GetStopinfoTT extends AsyncTask<Void, Void, String> {

		// Its own list, so a recreated screen's fetch never adds to it.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty if parsing throws, which onPostExecute treats the same as "False".
			String result = "";

			JSONParser jParser = new JSONParser();
			// Blocking network read; it has to stay in doInBackground.
			String strJson = jParser.getJSONFromUrl(stopUrl);
			Log.e("DC","data for stops are "+strJson);
			try {

				// Expects a top-level array of objects, each with "StageName". A missing key
				// throws and stops the loop, and the rows added so far are not used.
				JSONArray jarray = new JSONArray(strJson);
				int arraySize = jarray.length();
				if (arraySize > 0) {
					for (int i = 0; i < arraySize; i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						HashMap<String, String> childdata = new HashMap<String, String>();
						childdata.put("StageName", jobj.getString("StageName"));
						rows.add(childdata);

					}

					// Reached only after every element parsed; an empty array gives "False"
					// instead.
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

			// The dialog is built through onCreateDialog with ID 1 and removed in onPostExecute.
			showDialog(1);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Any result but "True", whether empty or "False", keeps the earlier list and
				// shows the toast.
				if (result != null && result.equals("True")) {

					General.stopListTT = rows;
					LoadStopListTT();

				} else {
					Toast.makeText(getApplicationContext(),"No Stops Founds",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

			// removeDialog dismisses and forgets the dialog, so the next showDialog(1) builds a
			// fresh one through onCreateDialog.
			removeDialog(1);
		}

	}
	
	/**
	 * Draws rows straight from General.stopListTT, so each position here is an index into that
	 * list.
	 */
	public class StopAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public StopAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return General.stopListTT.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; the data is read from
			// General.stopListTT instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates raw_select only for new
			// rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.raw_select, null); // Creation of custom listview design
			}

			final TextView tv_title = (TextView) convertView.findViewById(R.id.tv_stop);

			RelativeLayout rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_main);

			try {

				tv_title.setText("" + General.stopListTT.get(position).get("StageName"));
				// Set on every getView call, so a recycled row's listener uses its current
				// position, not the one it was first built for.
				rl_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						General.SelectFrom = General.stopListTT.get(position).get("StageName");
						// Destination list is a copy of all stops without the chosen origin
						General.stopListTTTo=new ArrayList<HashMap<String,String>>();
						General.stopListTTTo.addAll(General.stopListTT);
						// Removes by index, so the chosen stop drops out: with five stops and
						// position 2 chosen, the destination list keeps four, the first, second,
						// fourth and fifth.
						General.stopListTTTo.remove(position);
						Intent i = new Intent(SelectFrom.this, SelectTo.class);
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
			// Handles only the bottom bar; list rows have their own listeners.
			if (v == rl_real_time) {

			Intent irl_time = new Intent(getApplicationContext(), NearestStopAct.class);
			startActivity(irl_time);

		} else if (v == rl_time_table) {
			
			// Starts a new SelectFrom on top of this one, which shows the cached list if it has
			// rows.
			Intent irl_timetable = new Intent(getApplicationContext(), SelectFrom.class);
			startActivity(irl_timetable);

		}

		else if (v == rl_home) {

			Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
			irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_home);

			finish();

		} else if (v == rl_contact_us) {

			Intent irl_contact = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(irl_contact);

		}
	
	}
	
	@Override
	public void onBackPressed() {
		Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
		irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(irl_home);
		finish();
	}
}
