package com.lorsalix.android.queeryme.net;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * A call on the app's server: posts the app id and the task's values to its script and reads the
 * answer's status.
 */
public abstract class PostTask implements Runnable {
	private final String TAG = getClass().getSimpleName();
	private final String mScript;
	private boolean mSuccess = false;

	protected PostTask(String script) {
		mScript = script;
	}

	/**
	 * The values to post, as name, value, name, value...; made on the posting thread.
	 */
	protected abstract String[] params();

	/**
	 * Blocks until the server answered. Success is HTTP 200 with status "success".
	 */
	@Override
	public void run() {
		String url = "http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/" + mScript;
		Log.i(TAG, "Posting to " + url);
		try {
			String[] params = params();
			StringBuilder form = new StringBuilder("appID=" + Common.APPLICATION_ID);
			for (int i = 0; i < params.length; i += 2) {
				form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				XMLActionParser handler = new XMLActionParser();
				handler.registerCallback(new XMLActionCallback("rss/status") {
					@Override
					public void onElementEnd(String innerText) {
						mSuccess = innerText.trim().equals("success");
					}
				});
				Driver driver = new Driver();
				driver.setContentHandler(handler);
				driver.parse(new InputSource(con.getInputStream()));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			mSuccess = false;
		}
	}

	public boolean getSuccess() {
		return mSuccess;
	}
}
