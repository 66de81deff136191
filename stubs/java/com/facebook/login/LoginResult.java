// Stand-in for the social-login result: holds the access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private AccessToken mAccessToken;

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}
