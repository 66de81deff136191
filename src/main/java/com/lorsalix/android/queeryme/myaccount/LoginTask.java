package com.lorsalix.android.queeryme.myaccount;

import android.util.Log;

import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Signs in with email and password, or with a Facebook id. Throws when the server cannot be
 * reached; a refused sign-in comes back as a user with valid false.
 */
public class LoginTask implements Callable<PrideUser> {
	private static final String TAG = "LoginTask";
	private String mUrl;
	private String[] mParams;

	public LoginTask(String email, String password, Integer appID, String xmlVersion) {
		mUrl = "http://www.app-feeds.example/apps/" + xmlVersion + "/login.php";
		mParams = new String[] {"appID", "" + appID, "email", email, "password", password};
	}

	public LoginTask(String email, String fbid, String name, Integer appID, String xmlVersion) {
		mUrl = "http://www.app-feeds.example/apps/" + xmlVersion + "/login.php";
		mParams = new String[] {"appID", "" + appID, "email", email, "fbid", fbid, "name", name};
	}

	@Override
	public PrideUser call() throws Exception {
		return post(mUrl, mParams);
	}

	/**
	 * POSTs the name, value pairs as a form and reads the account answer: status, error, user_id,
	 * login, handle, beta_tester.
	 */
	static PrideUser post(String url, String... params) throws Exception {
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

		PrideUser user = new PrideUser();
		user.valid = "success".equals(answer.get("status"));
		if (answer.containsKey("error")) {
			user.error = answer.get("error");
		}
		if (user.valid) {
			user.userID = Long.parseLong(answer.get("user_id"));
			user.login = answer.get("login");
			user.handle = answer.get("handle");
			user.betaTester = "1".equals(answer.get("beta_tester"));
		}
		return user;
	}
}
