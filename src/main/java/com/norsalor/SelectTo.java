/*
 * Lists the possible destination stops from the shared General.stopListTTTo, which SelectFrom
 * fills with every stop except the chosen origin. When that list is missing or empty and the
 * device is online, GetStopinfoTT downloads the full stop list from the same URL into it, and in
 * that case no stop is left out. Tapping a row saves its name in General.SelectTo and opens
 * SelectDate. Back controls return to SelectFrom, and the bottom bar opens the other main screens.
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

public class SelectTo extends Activity implements OnClickListener{

	private ListView lv_to;
	private StopAdapter sAdapter;
	ProgressDialog pd_wait;
	/**
	 * Same endpoint as SelectFrom.stopUrl, kept as a separate field.
	 */
	public static String stopUrl = "http://stops.example/Default.aspx?level=11";
	ImageView iv_back;
	TextView tv_back;
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_to);
		LoadUiElements();
		// Normally already filled by SelectFrom before this screen starts, so no fetch happens.
		if (General.stopListTTTo != null && General.stopListTTTo.size() > 0) {

			LoadStopListTT();

		} else {

			if (General.isOnline(getApplicationContext())) {
				// Emptied before the fetch. The task fills a list of its own and puts it here only when
				// every row parsed.
				General.stopListTTTo = new ArrayList<HashMap<String, String>>();
				new GetStopinfoTT().execute();
			} else {
				Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Finds the list, back and bottom-bar views; the back icon and its text both route to onClick.
	 */
	private void LoadUiElements() {
		lv_to = (ListView) findViewById(R.id.lv_select_to);
		iv_back= (ImageView) findViewById(R.id.iv_back);
		tv_back=(TextView) findViewById(R.id.tv_back);
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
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
	 * Needs General.stopListTTTo to be non-null, as the adapter reads its size.
	 */
	private void LoadStopListTT() {
		sAdapter = new StopAdapter(SelectTo.this);
		lv_to.setAdapter(sAdapter);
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
	 * Same fetch as in SelectFrom but it writes the destination list; the main-thread callbacks
	 * show and remove the wait dialog.
	 */
	public class GetStopinfoTT extends AsyncTask<Void, Void, String> {

		// Its own list, so a recreated screen's fetch never adds to it.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			JSONParser jParser = new JSONParser();
			String strJson = jParser.getJSONFromUrl(stopUrl);
			Log.e("DC","data for stops are "+strJson);
			try {

				// A reply that is not an array, or a row lacking "StageName", throws here or in
				// the loop, leaving result empty and the rows unused.
				JSONArray jarray = new JSONArray(strJson);
				int arraySize = jarray.length();
				if (arraySize > 0) {
					for (int i = 0; i < arraySize; i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						HashMap<String, String> childdata = new HashMap<String, String>();
						childdata.put("StageName", jobj.getString("StageName"));
						rows.add(childdata);

					}

					// Set only after every row parsed; an empty array yields "False" instead.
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
				// An empty or "False" result keeps the empty list set in onCreate and shows the
				// toast.
				if (result != null && result.equals("True")) {

					// The shared list is replaced only on success, so a failed fetch never leaves
					// a partial list behind.
					General.stopListTTTo = rows;
					LoadStopListTT();

				} else {
					Toast.makeText(getApplicationContext(),"No Stops Founds",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

			// Dismisses and drops dialog 1, so a later fetch creates it anew.
			removeDialog(1);
		}

	}

	/**
	 * Reads rows straight from General.stopListTTTo, so each position is an index into that list.
	 */
	public class StopAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public StopAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return General.stopListTTTo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.raw_select, null); // Creation of custom listview design
			}

			final TextView tv_title = (TextView) convertView.findViewById(R.id.tv_stop);

			RelativeLayout rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_main);

			try {

				tv_title.setText("" + General.stopListTTTo.get(position).get("StageName"));

				// Rebound on every call, so recycled rows act on their current position.
				rl_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The chosen name is kept in General, where SelectDate reads it for
						// display; nothing goes in the Intent.
						General.SelectTo = General.stopListTTTo.get(position).get("StageName");

						Intent i = new Intent(SelectTo.this, SelectDate.class);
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
		// Back and the time-table tab both open SelectFrom; only back adds the slide animation.
		if(v==iv_back||v==tv_back){
			Intent iback = new Intent(getApplicationContext(), SelectFrom.class);
			startActivity(iback);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}else if(v==rl_time_table){
			Intent irl_timetable = new Intent(getApplicationContext(), SelectFrom.class);
			startActivity(irl_timetable);
		}
		
		// A separate chain from the one above, so each click still matches at most one view in it.
		if (v == rl_real_time) {

			Intent irl_time = new Intent(getApplicationContext(), NearestStopAct.class);
			// CLEAR_TOP brings an existing NearestStopAct forward and closes the screens above it;
			// finish closes this one as well.
			irl_time.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_time);
			finish();

		}
		else if (v == rl_home) {

			Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
			// Unlike SelectFrom, home here adds no CLEAR_TOP and leaves this screen open.
			startActivity(irl_home);

		} else if (v == rl_contact_us) {

			Intent irl_contact = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(irl_contact);

		}
	}
}
