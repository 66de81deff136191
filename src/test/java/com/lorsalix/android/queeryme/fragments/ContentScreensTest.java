/*
 * Drives the app through Robolectric to check two content screens. The first is the home screen:
 * its headline must rotate over time, its body must show and hide from the title bar, and its logo
 * must open a screen. The second is a menu screen built from screen rows in the database, then an
 * info page drawn in a WebView whose text size follows a stored preference. The second test edits
 * the database singleton before opening the menu, so the rows it reads reflect those edits.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.db.Database;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	@Test
	public void homeRotatesWelcomesTogglesTheBodyAndOpensTheLogoItem() throws Exception {
		AppDriver app = new AppDriver().start();
		TextView title = (TextView) app.activity.findViewById(R.id.newsTitle);
		String first = title.getText().toString();
		assertTrue(first.length() > 0);
		// The sleep gives the headline rotation time to move on, and settle lets the change land
		// before the title is compared with the first one read.
		Thread.sleep(12500);
		app.settle(300);
		assertNotEquals(first, title.getText().toString());

		View body = app.activity.findViewById(R.id.newsText);
		// The body starts hidden. Two clicks on the title bar must first show it and then hide it
		// again, which proves the bar toggles the body rather than only opening it.
		assertEquals(View.GONE, body.getVisibility());
		app.activity.findViewById(R.id.newsTitleBar).performClick();
		assertEquals(View.VISIBLE, body.getVisibility());
		app.activity.findViewById(R.id.newsTitleBar).performClick();
		assertEquals(View.GONE, body.getVisibility());

		app.activity.findViewById(R.id.logo).performClick();
		app.settle(300);
		assertEquals("About Town", String.valueOf(app.activity.getTitle()));
	}

	@Test
	public void menuScreenOpensItsChildrenAndInfoScreenKeepsItsTextSize() throws Exception {
		AppDriver app = new AppDriver().start();
		// As a screens feed that lists Getting Around first, with no summary for History.
		Database db = Database.getSingleton(app.activity);
		// Lists child 403 before 402 and blanks 402's summary, so the menu must show the second
		// child with no summary line under it.
		db.setScreenChildren(401L, Arrays.asList(Collections.singletonMap("child_id", "403"), Collections.singletonMap("child_id", "402")));
		db.mDb.execSQL("UPDATE Screens SET summary='' WHERE _id=402");
		app.tap("About Town");
		String menu = app.screenText();
		assertTrue(menu, menu.contains("Pick a topic below") && menu.contains("Getting Around\nBuses, bikes and parking.\nHistory\n"));
		// A row view that showed History, reused for Getting Around, shows its summary again.
		ListView list = (ListView) app.activity.findViewById(R.id.menu_list);
		// Builds the summary-less row at position 2, then passes it back as the convertView for
		// position 1. A reused row must make its description visible again instead of keeping it
		// hidden.
		View row = list.getAdapter().getView(2, null, list);
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
		app.tap("About Town");
		assertEquals("About Town", String.valueOf(app.activity.getTitle()));
		app.tap("History");
		// The info page must carry its text, a launchChild call for child 403 and the default 16pt
		// size.
		String page = AppDriver.webContent((WebView) app.activity.findViewById(R.id.screensWebView));
		assertTrue(page, page.contains("mill village") && page.contains("launchChild('403')") && page.contains("16pt"));

		app.activity.findViewById(R.id.textButton).performClick();
		app.settle(300);
		// Picking a size from the text button's list must redraw the page at 22pt and store 22
		// under font_size in the default preferences.
		app.tap("22 pt");
		page = AppDriver.webContent((WebView) app.activity.findViewById(R.id.screensWebView));
		assertTrue(page, page.contains("22pt"));
		assertEquals(22, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("font_size", 16));
	}
}
