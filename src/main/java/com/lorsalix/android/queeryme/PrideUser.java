package com.lorsalix.android.queeryme;

import android.content.SharedPreferences;

/**
 * The signed-in user as the account server answers it, and its place in the preferences.
 */
public class PrideUser {
	public boolean valid = false;
	public String error = "";
	public boolean betaTester = false;
	public long userID = -1;
	public String login = "";
	public String handle = "";

	/**
	 * Stores the user and commits.
	 */
	public void saveUserToSettings(SharedPreferences.Editor editor) {
		editor.putLong("EdgeAccountUserId", userID);
		editor.putString("EdgeAccountLogin", login);
		editor.putString("userhandle", handle);
		editor.putBoolean("EdgeAccountBetaTester", betaTester);
		editor.commit();
	}

	/**
	 * Signs the user out of the preferences and commits.
	 */
	public static void clearUserFromSettings(SharedPreferences.Editor editor) {
		editor.remove("EdgeAccountUserId");
		editor.remove("EdgeAccountLogin");
		editor.remove("userhandle");
		editor.remove("EdgeAccountBetaTester");
		editor.commit();
	}
}
