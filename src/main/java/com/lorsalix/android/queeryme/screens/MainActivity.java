package com.lorsalix.android.queeryme.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;

/**
 * The main screen: the menu drawer and the content frame that every screen replaces.
 */
public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";

	public static MainActivity TheMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TheMainActivity = this;
		super.onCreate(savedInstanceState);
	}

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(TheMainActivity);
	}

	/**
	 * The id of the chosen city, 0 for all cities or one that is not known.
	 */
	public static int getCityCode() {
		City city = DataVault.getCity(getPrefs().getString("current_city", new City().getName()));
		return city == null ? 0 : city.getId();
	}

	/**
	 * The signed-in user's id, -1 when no one is signed in.
	 */
	public static long getUserID() {
		return getPrefs().getLong("EdgeAccountUserId", -1);
	}

	/**
	 * The signed-in user as stored, an empty user when no one is signed in.
	 */
	public static PrideUser getPrideUser() {
		SharedPreferences prefs = getPrefs();
		PrideUser user = new PrideUser();
		user.userID = prefs.getLong("EdgeAccountUserId", -1);
		user.valid = user.userID != -1;
		user.login = prefs.getString("EdgeAccountLogin", "");
		user.handle = prefs.getString("userhandle", "");
		user.betaTester = prefs.getBoolean("EdgeAccountBetaTester", false);
		return user;
	}
}
