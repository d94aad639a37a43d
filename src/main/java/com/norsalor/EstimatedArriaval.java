/*
 * Shows estimated arrival times for one stop of a journey, reading the selection and the row list
 * from General's static fields. On create it reuses rows already held in General.estimatedArrival.
 * When there are none and the device is online, it runs GetEstimatedArriavalinfo, which builds a
 * query URL from the selection and fetches and parses a JSON array on a background thread. On
 * success the task replaces General.estimatedArrival and rebuilds the EstimatedArrivalAdapter that
 * reads that list. The refresh icon starts the same task with isforRefresh set, so the icon spins
 * and the timestamp label updates instead of a modal dialog appearing.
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

public class EstimatedArriaval extends Activity implements View.OnClickListener {

	/**
	 * Modal indeterminate dialog built by onCreateDialog for a first load; removeDialog(1) in
	 * onPostExecute dismisses and discards it, so the next showDialog builds a new one.
	 */
	ProgressDialog pd_wait;
	
	TextView tv_back,tv_stop,tv_towards,tv_leaving;
	
	private ImageView iv_refresh;
	
	private TextView tv_updated_time;

	/**
	 * The base address ends with the journey id parameter, so the task appends the encoded journey
	 * id directly, followed by the other parameters.
	 */
	public static String EstimatedArrivalUrl="http://api.transitapp.example/Default.aspx?Device=Android&level=4&sJourneyId=";

	/**
	 * Static, so it outlives this activity instance; a failed refresh puts this earlier value back
	 * in the label, or an empty time if no fetch has succeeded yet.
	 */
	public static String last_updated_time="";
	
	/**
	 * Decides which progress indicator the next task uses. Set it before each task is created.
	 */
	private boolean isforRefresh=false;
	
	ImageView iv_back;
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;
	private EstimatedArrivalAdapter eAdapter;
	private ListView lv_estimated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.estimated_arriaval_activity);
		
		LoadUI();
		
		
		// Rows left in General from an earlier fetch are shown at once, with no network call.
		if(General.estimatedArrival!=null && General.estimatedArrival.size()>0){
			LoadEstimatedArriavalList();
		}else{
			if (General.isOnline(getApplicationContext())) {
				isforRefresh=false;
				// Emptied before the fetch. The task fills a list of its own and puts it here only when
				// every row parsed.
				General.estimatedArrival=new ArrayList<HashMap<String,String>>();
				new GetEstimatedArriavalinfo().execute();
			} else {
				General.showNoInternetAlert(this);
			}	
		}	
		
	}
	
	/**
	 * A new adapter is set each time because the adapter keeps no copy and reads
	 * General.estimatedArrival on every call, so setting it redraws the list from whatever list
	 * General holds now.
	 */
	private void LoadEstimatedArriavalList() {
		eAdapter=new EstimatedArrivalAdapter(this);
		lv_estimated.setAdapter(eAdapter);
	}
	
	/**
	 * Looks up the views and wires every navigation and refresh control to onClick; the stop and
	 * destination names come from General and are shown before any fetch finishes.
	 */
	private void LoadUI() {
		
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_back=(TextView)findViewById(R.id.tv_back);
		
		lv_estimated=(ListView)findViewById(R.id.lv_estimated);
		
		tv_stop=(TextView) findViewById(R.id.tv_stopname);
		tv_towards=(TextView) findViewById(R.id.tv_towars_name);
		tv_leaving=(TextView) findViewById(R.id.tv_leaving_name);
		iv_refresh=(ImageView) findViewById(R.id.iv_refresh);
		tv_updated_time=(TextView) findViewById(R.id.tv_last_update);
		
		tv_stop.setText(""+General.directionStopName);
		tv_towards.setText(""+General.towards);
		
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);

		lv_estimated = (ListView) findViewById(R.id.lv_estimated);
		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.estimated_arriaval_activity, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in LoadUI; back opens
		// Waiting_DurationAct without finishing this activity.
		if (v == iv_back || v==tv_back) {
			Intent iback=new Intent(getApplicationContext(), Waiting_DurationAct.class);
			startActivity(iback);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}else if(v == rl_real_time){
				Intent irl_time = new Intent(getApplicationContext(), NearestStopAct.class);
				startActivity(irl_time);
		}else if(v ==rl_home){
			Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP returns to a MainActivity already in the stack, and finish() removes this
			// screen as well.
			irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_home);
			finish();
		}else if(v == rl_time_table){

			if (General.isOnline(this)) {
				// The page to open travels through General.webUrl, not the intent, so it must be
				// set before WebViewActivity starts.
				General.webUrl="http://busoperator.example/services/journey-planner.php";
				Intent i=new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("isFrom", "RealTime");
				startActivity(i);
			} else {
				General.showNoInternetAlert(this);
			}
			
		}else if (v ==rl_contact_us) {
			Intent irl_contact = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(irl_contact);
		}else if (v == iv_refresh) {
			
			
			if (General.isOnline(this)) {
				// Set before the task is constructed, because the task copies this flag in its
				// field initializer. The spin started next is stopped in onPostExecute.
				isforRefresh=true;
				General.startAnimateView(iv_refresh);
				// Updates General's stored coordinates or shows the location settings alert; the
				// query the task builds does not include these coordinates.
				General.getLatestLocation(this);
				new GetEstimatedArriavalinfo().execute();
			} else {
				General.showNoInternetAlert(this);
			}
			
		}
	}

	/**
	 * Left empty, so the system back key does nothing on this screen; the user leaves through the
	 * back controls or the bottom bar.
	 */
	@Override
	public void onBackPressed() {

	}

	// ============= To Show Progress Dialog =====================//
	@Override
	public Dialog onCreateDialog(int id) {
		// Ids 1 and 2 build the same indeterminate dialog; only id 1 is requested in this file.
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
	 * Binds one row per entry of General.estimatedArrival, showing its destination stage, expected
	 * time and scheduled time; it reads the static list on every call, so it reflects whichever
	 * list General holds at that moment.
	 */
	public class EstimatedArrivalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public EstimatedArrivalAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			
		}
		@Override
		public int getCount() {
			return General.estimatedArrival.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself; getView reads rows from General by position, not
			// through this value.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the list has no view to recycle; a recycled view is reused and
			// its three texts are overwritten below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.raw_estimated, null);
			}
			TextView  tv_title = (TextView) convertView.findViewById(R.id.tv_stop);
			TextView  tv_time_exp = (TextView) convertView.findViewById(R.id.tv_time_expected);
			TextView  tv_time_sche = (TextView) convertView.findViewById(R.id.tv_time_scheduled);
			
			
			// An exception while filling a row is swallowed, and the row keeps the text its view
			// already had.
			try {
				tv_title.setText(""+General.estimatedArrival.get(position).get("StageName_To"));
				tv_time_exp.setText(""+General.estimatedArrival.get(position).get("Expected"));
				tv_time_sche.setText(""+General.estimatedArrival.get(position).get("Scheduled"));

			} catch (Exception e) {
				
			}

			
			return convertView;

		}
	}
	
	/**
	 * Each instance runs once and callers set isforRefresh before creating it. The result is
	 * "True" when at least one row parsed, "False" for an empty array, and "" on any exception.
	 */
	public class GetEstimatedArriavalinfo extends AsyncTask<Void, Void, String> {

		// Kept from when the task is started, so a second tap on refresh does not change it.
		private final boolean refresh=isforRefresh;
		// Its own list, so the visible list keeps its old rows until a successful fetch replaces
		// it whole.
		private final ArrayList<HashMap<String, String>> rows=new ArrayList<HashMap<String,String>>();

		@Override
		protected String doInBackground(Void... params) {

			JSONParser jParser = new JSONParser();

			// Each value is escaped, so "Main Street" becomes "Main%20Street" and "&" becomes "%26".
			String encodedText = Uri.encode(General.sJnID) + "&sJourneyType="
					+ Uri.encode(General.sJnType) + "&sStartedOn=" + Uri.encode(General.sStartedOn)
					+ "&sStageName="
					+ Uri.encode(General.directionStopName.trim())
					+ "&sNAPTAN=" + Uri.encode(General.sNaptan) + "&sRouteID="
					+ Uri.encode(General.sRouteId);

			String url = EstimatedArrivalUrl + encodedText;

			JSONArray jarray = null;
			String result="";
			
			// Runs on the background thread and uses the General values read above at that moment.
			String data=jParser.getJSONFromUrl(url);
			
			Log.e("DC", "data for EstimateArrival are "+data);

			try {

				// Any parse error leaves result as "", which onPostExecute treats as no data. Rows
				// parsed before the error are never shown.
				jarray = new JSONArray(data);
				int arraySize = jarray.length();

				if (arraySize > 0) {

					for (int i = 0; i < arraySize; i++) {
						JSONObject jobj = jarray.getJSONObject(i);

						HashMap<String, String> childdata = new HashMap<String, String>();
						// getString throws when a key is missing, so a row lacking any of these
						// five keys ends the loop through the catch below.
						childdata.put("StageName_To",
								jobj.getString("StageName_To"));
						childdata.put("DueMin", jobj.getString("DueMin"));
						childdata.put("Expected",
								jobj.getString("Expected"));
						childdata.put("Scheduled",
								jobj.getString("Scheduled"));
						childdata.put("LeavingIn", jobj.getString("LeavingIn"));
						
						rows.add(childdata);
						

					}

					result = "True";
				} else {
					result = "False";
				}

			} catch (JSONException e1) {
				
				e1.printStackTrace();
			} catch (Exception e1) {

				e1.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A first load blocks the screen with dialog 1, while a refresh keeps the list usable
			// and shows progress in the timestamp label.
			if(!refresh){
				EstimatedArriaval.this.showDialog(1);
			}else{
			
				tv_updated_time.setText("Updating...");
				
			}
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if(!refresh){
				EstimatedArriaval.this.removeDialog(1);
			}else{
				// Stops the endless spin that General.startAnimateView began in onClick.
				iv_refresh.clearAnimation();
			}

			
			try {
				if (result != null && result.equals("True")) {
					
					// The swap happens only after a successful fetch.
					General.estimatedArrival=rows;
					
					last_updated_time=General.getCurrentTime();
					// Row 0 exists here because "True" is returned only when the array had at
					// least one entry; its LeavingIn value fills the header label.
					tv_leaving.setText(""+General.estimatedArrival.get(0).get("LeavingIn"));
					tv_updated_time.setText("Last Updated On "+last_updated_time);
					LoadEstimatedArriavalList();

				} else {

					// An empty array and a failed fetch give the same message, and
					// General.estimatedArrival keeps its previous rows or the empty list set in
					// onCreate.
					Toast.makeText(getApplicationContext(), "No Data Found",
							Toast.LENGTH_LONG).show();
					if(refresh){
						// Restores the label that onPreExecute replaced with "Updating...".
						tv_updated_time.setText("Last Updated On "+last_updated_time);
					}
				}
			} catch (Exception e) {

			}
			

		}
	}

}
