/*
 * Checks through AppDriver that choosing a city in settings updates the city checkboxes, the city
 * code, the stored data and the city label. It also checks that each text page under Settings
 * renders HTML that has its text filled in. A third test checks that the weather screen fills
 * today and the week, refreshes on pull, and keeps its text when the feed fails. count reads one
 * number from the app's database, which it opens through MainActivity.TheMainActivity, so it needs
 * the app to be started first.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reads column 0 of the first row, so it suits only queries that always return a row, such as
	 * count(*).
	 */
	private static int count(String sql) {
		Cursor c = Database.getSingleton(MainActivity.TheMainActivity).mDb.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static boolean checked(SettingsFragment settings, String key) {
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	@Test
	public void cityLabelOpensTheCityChoiceAndANewCityReloadsItsData() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Weather");
		app.tap("All Cities");
		assertTrue(app.screenText().contains("Lakeside"));
		SettingsFragment settings = (SettingsFragment) ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Each city is a checkbox keyed city_N, and city_0 starts checked.
		assertTrue(checked(settings, "city_0") && !checked(settings, "city_1") && !checked(settings, "city_2"));
		app.tap("Lakeside");
		// Tapping Lakeside leaves only city_2 checked and sets the city code to 2.
		assertTrue(!checked(settings, "city_0") && !checked(settings, "city_1") && checked(settings, "city_2"));
		assertEquals(2, MainActivity.getCityCode());
		app.settle(1000);
		// After the reload, every business except 106 and every giveaway except 1203 is gone from
		// the tables.
		assertEquals(0, count("SELECT count(*) FROM Businesses WHERE id <> 106"));
		assertEquals(0, count("SELECT count(*) FROM Giveaway WHERE _id <> 1203"));
		app.back();
		app.back();
		// Going back twice leaves Settings, and the city label now reads Lakeside.
		assertEquals("Lakeside", ((TextView) app.activity.findViewById(R.id.cityLabel)).getText().toString());
	}

	@Test
	public void settingsPagesOpenWithTheirTextFilledIn() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Settings");
		for (String page : new String[] {"Terms of Service", "Privacy Policy", "About This App", "About Riverton Media"}) {
			app.tap(page);
			Fragment f = ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
			String html = AppDriver.webContent((WebView) f.getView());
			// The HTML must contain no "__", "[" or "null", and it must mention Riverton. The page
			// name comes first in the message, so a failure names its page.
			assertFalse(page + html, html.contains("__") || html.contains("[") || html.contains("null"));
			assertTrue(page + html, html.contains("Riverton"));
			app.back();
		}
	}

	@Test
	public void weatherShowsTodayAndTheWeekAndReloadsOnPull() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Weather");
		TextView today = (TextView) app.activity.findViewById(R.id.todayTemp);
		assertTrue(today.getText().length() > 0);
		for (int day : new int[] {R.id.day1, R.id.day7, R.id.hi7, R.id.lo7}) {
			assertTrue(((TextView) app.activity.findViewById(day)).getText().length() > 0);
		}
		// Blanking today's text shows that the refresh fills it in again.
		today.setText("");
		Fragment f = ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		((WeatherFragment) f).onRefresh();
		app.settle(500);
		assertTrue(today.getText().length() > 0);

		// A weather feed that can't be had leaves the screen as it was, with the spinner stopped.
		Database.getSingleton(app.activity).mDb.execSQL("UPDATE System SET weatherType='C'");
		((WeatherFragment) f).onRefresh();
		app.settle(500);
		// Today's text is kept from before, and the refresh indicator is stopped.
		assertTrue(today.getText().length() > 0);
		assertFalse(((SwipeRefreshLayout) app.activity.findViewById(R.id.list_swipe)).isRefreshing());
	}
}
