/*
 * Walks every list the drawer offers in one app session. Each list must show a known row and,
 * where a row to open is given, a known detail text once it is opened. A LISTS entry holds the
 * drawer path, the expected row, the row to open and the expected detail. A null third slot checks
 * the list's row only. Because the session is shared, each pass must leave the screen ready for
 * the next drawer path.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertTrue;

import com.lorsalix.android.queeryme.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/** Drawer rows to tap, a row the list shows, the row to open, and a text its detail shows. */
	private static final String[][] LISTS = {
		{"News>Local News", "Library Extends Weekend Hours", "Snowplow Schedule Posted for the Holidays", "Staff Writer"},
		{"Blogs", "Morgan Reyes", "Holiday Baking at Home", "Holiday Baking at Home</h1>"},
		{"Events", "Holiday Craft Fair", "Jazz Night at the Blue Heron", "Blue Heron Cafe"},
		{"Hub Events", "Valley Winter Games", "First Night Riverton", "First Night Riverton"},
		{"Conference", "Panel: The Valley in Ten Years", "From Farm to Market", "Begins:"},
		{"Tracks", "Local Business", null, null},
		{"Presenters", "Elena Brooks", "Priya Anand", "Lakeside Studio"},
		{"Movies", "Paddle Home", "The Ice Harvest", "Watch a preview for this movie"},
		{"Screenings", "Maple Books", "Northern Lights Over the Lake", "Buy Tickets"},
		{"Hotels", "Riverside Inn", "Harbor Hotel", "Book This Hotel"},
		{"Sponsors", "Gold Sponsors", "Valley Hardware", "Visit Sponsor Website"},
		{"Photo Albums", "Holiday Craft Fair", "First Snow in Riverton", "1 / 4"},
		{"YouShoot", "Winter in Riverton", "Life by the Lake", "1 / 2"},
		{"Businesses>Restaurants", "Featured Businesses", "Granite Grill", "Steaks and seasonal plates."},
		{"Restaurants>Map", "44.4762, -73.2118", "Blue Heron Cafe", "Breakfast and coffee by the river."},
		{"Shop List", "Lakeside Outfitters", "Maple Books", "New and used books."},
		{"Coupons>10% Off Books", "Login Required", null, null},
		{"Giveaways", "Weekend at Riverside Inn", "Snowshoe Rental Pass", "Snowshoe Rental Pass"},
		{"Forms>Volunteer Sign-up", "Preferred Shift", null, null},
		{"Other Apps", "Valley Events", null, null},
		{"Publications", "Winter 2027", null, null},
	};

	@Test
	public void everyListOpensWithItsRowsAndARowOpensItsDetail() throws Exception {
		AppDriver app = new AppDriver().start();
		for (String[] list : LISTS) {
			// The path splits on '>', so "News>Local News" taps News and then Local News.
			for (String row : list[0].split(">")) {
				app.tap(row);
			}
			String text = app.screenText();
			assertTrue(list[0] + ":\n" + text, text.contains(list[1]));
			if (list[2] != null) {
				app.tap(list[2]);
				// A detail page may open behind the one-time hint dialog, and OK dismisses it so
				// the detail text is what gets read.
				if (app.screenText().startsWith("Hint")) {
					app.tap("OK");
				}
				text = app.screenText();
				assertTrue(list[2] + ":\n" + text, text.contains(list[3]));
			}
			// Any dialog still open is cancelled, such as the one behind the coupon list's Login
			// Required text, so the next drawer tap reaches the drawer.
			if (!app.dialogs().isEmpty()) {
				app.tap("Cancel");
			}
		}
	}
}
