/*
 * Shows the operator's contact details above a bottom bar of four tabs, with one click handler for
 * all of them. The handler tells views apart by comparing the clicked view with the stored
 * references. Taps on the phone and mail text start a call or a mail chooser, using whatever text
 * is on screen. The web text and the timetable tab first check the connection, then put the target
 * URL in the shared General.webUrl before starting WebViewActivity. The home tab and the back key
 * both return to MainActivity and finish this screen.
 */
package com.norsalor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ContactUs extends Activity implements View.OnClickListener
{

	private TextView tv_no, tv_mail,tv_web;
	RelativeLayout rl_home, rl_real_time, rl_time_table, rl_contact_us;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_us);
		LoadUI();
	}

	/**
	 * This activity is the single listener for all seven views, so onClick needs every reference
	 * found here to be non-null.
	 */
	private void LoadUI()
	{
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_mail = (TextView) findViewById(R.id.tv_mailV);
		tv_web = (TextView) findViewById(R.id.tv_webV);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_real_time = (RelativeLayout) findViewById(R.id.rl_real_time);
		rl_time_table = (RelativeLayout) findViewById(R.id.rl_time_table);
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact);
		rl_home.setOnClickListener(this);
		rl_real_time.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_time_table.setOnClickListener(this);
		tv_no.setOnClickListener(this);
		tv_mail.setOnClickListener(this);
		tv_web.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.contact_us, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Dispatch is by object identity, and a view outside this chain is ignored. The real-time
		// tab does not finish, so this screen stays on the back stack.
		if (v == rl_real_time)
		{
			Intent irl_time = new Intent(getApplicationContext(), NearestStopAct.class);
			startActivity(irl_time);
		} else
		{
			if (v == rl_home)
			{
				Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP drops any activities above an existing MainActivity, and finish()
				// removes this screen as well.
				irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(irl_home);
				finish();
			} else if (v == rl_time_table)
			{
				if (General.isOnline(this)) {
					// The URL travels in the shared static field, not in the intent. Only the
					// "isFrom" extra goes with the intent.
					General.webUrl = "http://busline.example/services/journey-planner.php";
					Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
					i.putExtra("isFrom", "RealTime");
					startActivity(i);
				} else {
					General.showNoInternetAlert(this);
				}
			} else if (v == tv_no)
			{
				MakeCall();
			} else if (v == tv_mail)
			{
				SendMail();
			} else if (v == tv_web)
			{
				if (General.isOnline(this)) {
					General.webUrl = "http://www.busline.example";
					Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
					i.putExtra("isFrom", "ContactUs");
					startActivity(i);
				} else {
					General.showNoInternetAlert(this);
				}
			}
		}
	}

	private void OpenWeb()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.busline.example")));
	}

	private void SendMail()
	{
		// The recipient is the address as displayed; the subject and body start empty.
		String mail = tv_mail.getText().toString();

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT, "");
		try
		{
			// If no app can handle the send, startActivity throws ActivityNotFoundException, and
			// the catch below turns that into a toast.
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex)
		{
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads and trims the number from tv_no, so " 0123 " dials "tel:0123", and blank text only
	 * shows a toast. ACTION_CALL places the call directly rather than opening the dialer.
	 */
	private void MakeCall()
	{
		try
		{
			String phone = tv_no.getText().toString();
			phone = phone.trim();
			if (phone.length() == 0)
			{
				Toast.makeText(getApplicationContext(), "No Phone Number Found", Toast.LENGTH_LONG).show();
			} else
			{
				Intent my_callIntent = new Intent(Intent.ACTION_CALL);
				my_callIntent.setData(Uri.parse("tel:" + phone));
				startActivity(my_callIntent);
			}
		} catch (ActivityNotFoundException activityException)
		{
			Toast.makeText(getApplicationContext(), "Can Not Make Phone call" + activityException.getMessage(), Toast.LENGTH_LONG).show();
		} catch (Exception e)
		{
		}
	}
	
	@Override
    public void onBackPressed() {
		// Back behaves exactly like the home tab.
		Intent irl_home = new Intent(getApplicationContext(), MainActivity.class);
		irl_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(irl_home);
		finish();
    }
}
