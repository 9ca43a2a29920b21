/*
 * Does an HTTP GET of one URL on AsyncTask's worker thread and returns the body decoded as UTF-8;
 * the main-thread callbacks hand that result to the application.
 */
package app.core;

import android.os.AsyncTask;

import com.elralix.android.tracker.TrackerApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the service config from the URL it is given. The check always ends in
 * TrackerApplication.updateServiceConfig: with the fetched text, or with null when the fetch fails.
 */
public class VersionCheckTask extends AsyncTask<String, Void, String> {

	private final TrackerApplication application;

	public VersionCheckTask(TrackerApplication application) {
		this.application = application;
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			// Only the first URL is used; an empty array throws a RuntimeException, which the
			// catch turns into null.
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// A server that stalls past 15 seconds ends in a timeout IOException, and so in null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status but 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			Logger.warn("Service config check failed: " + e);
			return null;
		} finally {
			// Runs on every exit, the early null return included, so the connection is always
			// released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String json) {
		application.updateServiceConfig(json);
	}

	@Override
	protected void onCancelled(String json) {
		// After cancel, onPostExecute is skipped, so null is reported here instead.
		application.updateServiceConfig(null);
	}
}
