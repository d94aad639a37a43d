/*
 * Reads a whole HTTP response body as UTF-8 text, one line at a time, and disconnects on every
 * path.
 */
package com.norsalor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the operator's API answers. The callers parse the text themselves and catch only
 * JSONException, so a failed request gives "", not null and not a throw.
 */
public class JSONParser {

	public String getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// An error status makes getInputStream throw an IOException, so such answers also come
			// back as the empty string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				// Each line gets a trailing newline, so a non-empty result always ends in one even
				// when the body did not.
				while ((line = reader.readLine()) != null)
					sb.append(line).append('\n');
			} finally {
				reader.close();
			}
			return sb.toString();
		} catch (IOException e) {
			Log.e("JSONParser", "request failed " + url, e);
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
