package com.lorsalix.android.queeryme.net;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * A call on the app's server: posts the app id and the task's values to its script and reads the
 * answer's status.
 */
public abstract class PostTask implements Runnable {
	private static final String TAG = "PostTask";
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
		try {
			String[] params = params();
			String[] all = new String[params.length + 2];
			all[0] = "appID";
			all[1] = "" + Common.APPLICATION_ID;
			System.arraycopy(params, 0, all, 2, params.length);
			mSuccess = "success".equals(post("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/" + mScript, all).get("status"));
		} catch (Exception e) {
			Log.e(TAG, "", e);
			mSuccess = false;
		}
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	/**
	 * POSTs the name, value pairs as a form and gives each element under the answer's rss root by
	 * name. Throws when the server can't be reached or answers other than HTTP 200.
	 */
	public static Map<String, String> post(String url, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		Log.i(TAG, "Posting to " + url);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setReadTimeout(60000);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + con.getResponseCode());
		}

		final Map<String, String> answer = new HashMap<String, String>();
		XMLActionParser handler = new XMLActionParser();
		handler.registerCallback(new XMLActionCallback("rss/*") {
			private String mName;

			@Override
			public void onElementStart(String tag, Attributes attributes) {
				mName = tag;
			}

			@Override
			public void onElementEnd(String innerText) {
				answer.put(mName, innerText.trim());
			}
		});
		Driver driver = new Driver();
		driver.setContentHandler(handler);
		driver.parse(new InputSource(con.getInputStream()));
		return answer;
	}

	/**
	 * A picture as base64 JPEG, the way the server takes images.
	 */
	protected static String jpeg(Bitmap image) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
	}
}
