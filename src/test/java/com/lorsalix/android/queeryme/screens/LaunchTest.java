/*
 * Starts the app from its launch screen and checks three things: the menu follows the default
 * Locale, a failing server shows a connection error and recovers on retry, and drawer rows either
 * toggle their sub-items or open their screen. The failing server is made by pointing
 * http.proxyPort at port 1, so requests through the proxy can't connect. The field initializers
 * capture the Locale and port when each test's instance is made, and tearDown restores both.
 */
package com.lorsalix.android.queeryme.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.WeatherFragment;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Locale before = Locale.getDefault();
	private final String port = System.getProperty("http.proxyPort");

	@After
	public void tearDown() {
		Locale.setDefault(before);
		System.setProperty("http.proxyPort", port);
	}

	@Test
	public void loadsTheFeedsThenShowsTheTranslatedMenu() throws Exception {
		Locale.setDefault(new Locale("es"));
		AppDriver app = new AppDriver();
		app.start();
		assertTrue(app.activity instanceof MainActivity);
		app.tap("Noticias");
		String text = app.screenText();
		assertTrue(text, text.contains("Noticias locales") && text.contains("Deportes"));
	}

	@Test
	public void serverDownShowsTheConnectionErrorAndRetries() throws Exception {
		System.setProperty("http.proxyPort", "1");
		AppDriver app = new AppDriver().start();
		assertTrue(app.screenText().contains("Connection Error"));
		ProgressBar bar = (ProgressBar) app.activity.findViewById(R.id.splashProgress);
		// The splash bar stands at 100 when the error shows.
		assertEquals(100, bar.getProgress());
		// Restoring the port before the retry lets the next attempt reach the server.
		System.setProperty("http.proxyPort", port);
		app.tap("Tap to retry");
		// Polls up to 100 settles for MainActivity to replace the launch screen once the feeds
		// load.
		for (int i = 0; i < 100 && !(app.activity instanceof MainActivity); i++) {
			app.settle(100);
		}
		assertTrue(app.activity instanceof MainActivity);
		assertTrue(app.screenText().contains("Home"));
	}

	@Test
	public void drawerRowsShowSubItemsOrOpenTheirScreen() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("News");
		assertTrue(app.screenText().contains("Sports"));
		// A second tap on News hides its sub-items again.
		app.tap("News");
		assertFalse(app.screenText().contains("Sports"));
		app.tap("Weather");
		// A row without sub-items opens its screen, titled with the row's name.
		assertEquals("Weather", String.valueOf(app.activity.getTitle()));
		assertTrue(((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WeatherFragment);
	}
}
