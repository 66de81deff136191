package com.lorsalix.android.queeryme.myaccount;

import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.net.PostTask;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Signs in with email and password, or with a Facebook id. Throws when the server cannot be
 * reached; a refused sign-in comes back as a user with valid false.
 */
public class LoginTask implements Callable<PrideUser> {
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
	 * POSTs the name, value pairs and reads the account answer: status, error, user_id, login,
	 * handle, beta_tester.
	 */
	static PrideUser post(String url, String... params) throws Exception {
		Map<String, String> answer = PostTask.post(url, params);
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
