package com.lorsalix.android.queeryme.myaccount;

import com.lorsalix.android.queeryme.PrideUser;

import java.util.concurrent.Callable;

/**
 * Registers a new account. An address already registered comes back as a user with valid false
 * and error "exists".
 */
public class CreateNewAccountTask implements Callable<PrideUser> {
	private String mUrl;
	private String[] mParams;

	public CreateNewAccountTask(String email, String password, int appID, String xmlVersion) {
		mUrl = "http://www.app-feeds.example/apps/" + xmlVersion + "/register.php";
		mParams = new String[] {"appID", "" + appID, "email", email, "password", password};
	}

	@Override
	public PrideUser call() throws Exception {
		return LoginTask.post(mUrl, mParams);
	}
}
