package com.norsalor;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the operator's API answers. The callers parse the text themselves and catch only
 * JSONException, so a request that fails gives "", which parses as no data.
 */
public class JSONParser {

	public String getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("JSONParser", "request failed " + url, e);
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
