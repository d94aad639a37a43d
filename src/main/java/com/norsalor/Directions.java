/*
 * Lists the directions reachable from the stop in General.directionStopName and opens waiting
 * times for a tapped row. On create, a non-empty General.directionsList is shown at once without a
 * network call. Otherwise, if online, a GetDirectioninfo task fetches JSON from directionUrl plus
 * the encoded stop name and parses each element into a map of six string fields. Only on success
 * does it swap its list into General.directionsList and rebuild the adapter. The refresh icon runs
 * the same task in refresh mode, which shows "Updating..." and a spinning icon instead of a
 * progress dialog.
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

public class Directions extends Activity implements View.OnClickListener
{

	/**
	 * Created in onCreateDialog and managed through showDialog(1) and removeDialog(1).
	 */
	ProgressDialog pd_wait;
	TextView tv_stopname;
	ListView lv_direction;
	ImageView iv_back;
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;
	TextView tv_back;
	private ImageView iv_refresh;
	/**
	 * The stop name is appended at request time, escaped.
	 */
	public static String directionUrl = "http://api.faresystem.example/Default.aspx?Device=Android&level=2&sCurrStageName=";
	private TextView tv_updated_time;
	/**
	 * Read once when each task is constructed, and chooses between the dialog and the inline
	 * status text.
	 */
	private boolean isforRefresh = false;
	/**
	 * Static, so a recreated screen that shows the cached list can also show when that list was
	 * fetched.
	 */
	public static String last_updated_time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.directions_activity);
		LoadUIElements();
		setValues();
		// A non-empty cached list means an earlier fetch succeeded, so it is shown together with
		// its stored time.
		if (General.directionsList != null && General.directionsList.size() > 0) {
			tv_updated_time.setText("Last Updated On " + last_updated_time);
			LoadDirectionsList();
		} else {
			if (General.isOnline(getApplicationContext())) {
				isforRefresh = false;
				// Emptied before the fetch. The task fills a list of its own and puts it here only when
				// every row parsed.
				General.directionsList = new ArrayList<HashMap<String, String>>();
				new GetDirectioninfo().execute();
			} else {
				General.showNoInternetAlert(Directions.this);
			}
		}
	}

	private void setValues()
	{
		// Without this check, "" + null would display the literal text "null".
		if (General.directionStopName != null)
		{
			tv_stopname.setText("" + General.directionStopName);
		}
	}

	private void LoadUIElements()
	{
		tv_stopname = (TextView) findViewById(R.id.tv_stopname);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_stopname.setOnClickListener(this);
		lv_direction = (ListView) findViewById(R.id.lv_directions);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		tv_updated_time = (TextView) findViewById(R.id.tv_last_update);
		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	/**
	 * The adapter reads General.directionsList on every call, so attaching a new one makes the
	 * ListView query the current list again.
	 */
	private void LoadDirectionsList()
	{
		dAdapter = new DirectionAdapter(Directions.this);
		lv_direction.setAdapter(dAdapter);
	}

	private DirectionAdapter dAdapter;

	public class DirectionAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		public DirectionAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{

			// Requires General.directionsList to be non-null while this adapter is attached.
			return General.directionsList.size();
		}

		@Override
		public Object getItem(int position)
		{

			// Returns the position, not the row, so callers look the row up in the list
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Row views are recycled, so a fresh listener is bound on every call and captures the
			// current position.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.raw_directions, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_stage);
			RelativeLayout rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_main);
			try
			{
				tv_title.setText("" + General.directionsList.get(position).get("StageName"));
				rl_main.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Copies the row's journey type, route id and stage name into shared
						// General fields, and clears the cached waiting list before opening the
						// waiting screen.
						General.sJourneyType = General.directionsList.get(position).get("JourneyType");
						General.sRouteId = General.directionsList.get(position).get("RouteID");
						General.towards = General.directionsList.get(position).get("StageName");
						General.waitingDurationList = null;
						Intent i = new Intent(Directions.this, Waiting_DurationAct.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			} catch (Exception e)
			{

			}

			return convertView;
		}

	}

	public class GetDirectioninfo extends AsyncTask<Void, Void, String>
	{
		// Kept from when the task is started, so a second tap on refresh does not change it.
		private final boolean refresh = isforRefresh;
		// Its own list, so a recreated screen's fetch never adds to another one.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(Void... params)
		{
			// Runs off the UI thread, so the network fetch and parsing do not block the screen.
			JSONParser jParser = new JSONParser();
			// Needs General.directionStopName to be non-null. For example, " Main St " becomes
			// "Main%20St" and "&" becomes "%26".
			String strJson = jParser.getJSONFromUrl(directionUrl+Uri.encode(General.directionStopName.trim()));
			String result="";
			Log.e("DC", "data for directions are "+strJson);
			JSONArray jarray;
			try
			{
				jarray = new JSONArray(strJson);
				int arraySize = jarray.length();
				// An empty array gives "False" plus a toast. A parse error leaves result as "".
				// Neither equals "True", so onPostExecute keeps the old list in both cases.
				if (arraySize > 0)
				{
					for (int i = 0; i < arraySize; i++)
					{
						// getString throws JSONException if any of the six keys is missing. One
						// bad element therefore aborts the whole parse, result stays "", and the
						// partial rows are discarded.
						JSONObject jobj = jarray.getJSONObject(i);
						HashMap<String, String> childdata = new HashMap<String, String>();
						childdata.put("StageName", jobj.getString("StageName"));
						childdata.put("StageID", jobj.getString("StageID"));
						childdata.put("JourneyType", jobj.getString("JourneyType"));
						childdata.put("RouteID", jobj.getString("RouteID"));
						childdata.put("StLat", jobj.getString("StLat"));
						childdata.put("StLng", jobj.getString("StLng"));
						// The task fills its own list, so the visible list stays unchanged
						// until the fetch succeeds.
						rows.add(childdata);
					}
					result="True";
				}
				else
				{		
					result="False";
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "No Stops Founds", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
			catch (JSONException e)
			{

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Refresh mode shows inline status text instead of the blocking dialog with id 1.
			if (!refresh)
				showDialog(1);
			else
				tv_updated_time.setText("Updating...");
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Must mirror onPreExecute: removeDialog pairs with showDialog(1), and clearAnimation
			// stops the spin started in onClick.
			if (!refresh)
				removeDialog(1);
			else
				iv_refresh.clearAnimation();
			
			try {
			if(result!=null && result.equals("True"))
			{
				// The task's list replaces the shared one only on success; after a failed
				// refresh the previous list stays.
				General.directionsList = rows;
				// The time is taken when the fetch completes, not when it started.
				last_updated_time = General.getCurrentTime();
				tv_updated_time.setText("Last Updated On " + last_updated_time);
				LoadDirectionsList();
			}
			else if (refresh)
				tv_updated_time.setText("Last Updated On " + last_updated_time);
			}catch(Exception e){}
		}

	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// Ids 1 and 2 build the same indeterminate, untitled dialog; any other id returns null.
		switch (id)
		{
		case 1:
			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;
		case 2:
			pd_wait = ProgressDialog.show(this, "", "Please Wait...", true);
			return pd_wait;
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.directions_activity, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// The back icon and label both open NearestStopAct with a reverse slide, without finishing
		// this screen.
		if (v == iv_back || v == tv_back)
		{
			Intent iback = new Intent(getApplicationContext(), NearestStopAct.class);
			startActivity(iback);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (v == rl_real_time)
		{
			Intent irl_time = new Intent(getApplicationContext(), NearestStopAct.class);
			startActivity(irl_time);
		} else if (v == rl_home)
		{
			Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
			irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(irl_home);
			finish();
		} else if (v == rl_time_table)
		{
			if (General.isOnline(this)) {
				General.webUrl = "http://busline.example/services/journey-planner.php";
				Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
				i.putExtra("isFrom", "RealTime");
				startActivity(i);
			} else {
				General.showNoInternetAlert(Directions.this);
			}
		} else if (v == rl_contact_us)
		{
			Intent irl_contact = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(irl_contact);
		} else if (v == iv_refresh) {

			if (General.isOnline(this)) {
				// The flag must be set before the task is created, which keeps it as its mode.
				isforRefresh = true;
				// The spin continues until onPostExecute clears it in refresh mode.
				General.startAnimateView(iv_refresh);
				General.getLatestLocation(this);
				new GetDirectioninfo().execute();
			} else
				General.showNoInternetAlert(Directions.this);
		}
	}

	/**
	 * The empty body ignores the system back key, so the back icon and the tabs are the only ways
	 * off this screen.
	 */
	@Override
	public void onBackPressed() {
		 
    }
}
