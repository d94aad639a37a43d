/*
 * Shows the page at the shared General.webUrl in a WebView with JavaScript enabled, and a progress
 * bar that is visible from each page start until that page finishes. The isFrom extra set by the
 * launching screen decides two things. "RealTime" marks the time-table tab as current and hides
 * the back controls. Back leads to ContactUs for "ContactUs" and to MainActivity for any other
 * value. The bottom bar opens the other screens.
 */
package com.norsalor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView web;
	ImageView iv_back, iv_time_table;
	RelativeLayout rl_real_time, rl_contact_us, rl_time_table, rl_home;
	TextView tv_back, tv_time_table, tv_time_tableh;
	String isFrom = "";
	ProgressBar pb_website;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.website);
		web = (WebView) findViewById(R.id.webView1);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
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

		tv_time_tableh = (TextView) findViewById(R.id.tv_time_tableh);
		tv_time_table = (TextView) findViewById(R.id.tv_time_table);
		iv_time_table = (ImageView) findViewById(R.id.iv_time_table);
		pb_website = (ProgressBar) findViewById(R.id.pb_website);

		// An empty webUrl loads nothing and leaves the WebView blank.
		if (General.webUrl.length() > 0)
			web.loadUrl(General.webUrl);

		isFrom = getIntent().getStringExtra("isFrom");
		// RealTime marks the time-table tab as current, shows its header and hides both back
		// controls, so only the bottom bar leads away.
		if (isFrom.equals("RealTime")) {
			tv_time_table.setTextColor(Color.BLACK);
			iv_time_table.setBackgroundResource(R.drawable.clock);
			tv_back.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			tv_time_tableh.setVisibility(View.VISIBLE);

		}

		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setWebChromeClient(new WebChromeClient());

		// The start and finish callbacks toggle pb_website, so every link followed inside the view
		// shows the bar again.
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				web.loadUrl(url);
				return false;
			}

			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				Log.e("DC", "page Finished");
				pb_website.setVisibility(View.GONE);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_website.setVisibility(View.VISIBLE);
				Log.e("DC", "page started");
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Back only starts the target screen; this activity stays on the stack underneath.
		if (v == iv_back || v == tv_back) {
			if (isFrom.equals("ContactUs")) {
				Intent iback = new Intent(getApplicationContext(),
						ContactUs.class);
				startActivity(iback);
			} else {
				Intent iback = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(iback);
			}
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
			// On a RealTime page this tab does nothing. On any other page it sets webUrl to the
			// journey planner and opens a new copy of this screen in RealTime mode, if the device
			// is online.
			if (!isFrom.equals("RealTime"))
				if (General.isOnline(WebViewActivity.this)) {
					General.webUrl = "http://busoperator.example/services/journey-planner.php";
					Intent i = new Intent(getApplicationContext(),
							WebViewActivity.class);
					i.putExtra("isFrom", "RealTime");
					startActivity(i);

				} else
					General.showNoInternetAlert(WebViewActivity.this);
		} else if (v == rl_contact_us) {
			Intent irl_contact = new Intent(getApplicationContext(),
					ContactUs.class);
			startActivity(irl_contact);
		}
	}
}
