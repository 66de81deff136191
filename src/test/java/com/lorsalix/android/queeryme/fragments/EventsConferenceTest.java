/*
 * Checks the events, hub events and conference lists through Robolectric: rows grouped under day
 * headers, detail pages in a pager, and the intents that calendar, web and map rows hand on. The
 * helpers keep each test short. open passes the swipe hint, swipe moves the pager relative to its
 * current page, handed reads the newest intent the driver recorded, and title reads the action
 * bar. Some tests change tables through the database singleton's raw SQLite handle before opening
 * a list, so the list must show what the changed table holds. The last test builds list fragments
 * straight from arguments to check how the menu variables filter the rows.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsConferenceTest {

	/** Taps the row, unless it is null (the caller has opened the page), and passes the one-time swipe hint. */
	private static void open(AppDriver app, String row) {
		// A null row lets a caller that reached the page another way, such as through a WebView
		// link, still dismiss the hint.
		if (row != null) {
			app.tap(row);
		}
		// The hint is shown once, so later opens skip it. Checking the screen's leading text keeps
		// the helper working in both cases.
		if (app.screenText().startsWith("Hint")) {
			app.tap("OK");
		}
	}

	private static void swipe(AppDriver app, int by) {
		ViewPager pager = (ViewPager) app.activity.findViewById(R.id.pager);
		// The move is relative: by 1 from page 0 goes to page 1, and by -1 goes back one. settle
		// lets the new page lay out before the test reads it.
		pager.setCurrentItem(pager.getCurrentItem() + by);
		app.settle(300);
	}

	private static Intent handed(AppDriver app) {
		// Takes the newest recorded intent, so each assert sees the one handed on by the tap just
		// before it. An empty list would throw here.
		return app.handedOn.get(app.handedOn.size() - 1);
	}

	private static String title(AppDriver app) {
		return String.valueOf(app.activity.getActionBar().getTitle());
	}

	@Test
	public void eventsListByDayAndAnEventsRowsOpenWhatTheyName() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Events");
		String text = app.screenText();
		// The day header must sit directly above the event row, followed by its time range and the
		// start of its summary.
		assertTrue(text, text.contains("Fri Jan 8, 2027\nJazz Night at the Blue Heron\n7:00 PM - 10:00 PM\nA trio plays"));
		open(app, "Jazz Night at the Blue Heron");
		text = app.screenText();
		assertTrue(text, text.contains("January 8\nA trio plays standards by the fire.\nBegins:\nFri Jan 8, 2027 7:00 PM"));
		app.tap("Blue Heron Cafe");
		assertTrue(app.screenText().contains("Breakfast and coffee by the river."));
		app.back();
		// Tapping the begins row must hand on an insert intent titled after the event, which is an
		// add-to-calendar request.
		app.tap("Begins:");
		assertEquals(Intent.ACTION_INSERT, handed(app).getAction());
		assertEquals("Jazz Night at the Blue Heron", handed(app).getStringExtra("title"));
		app.tap("Visit Website");
		assertEquals("http://www.blueheroncafe.example/jazz", handed(app).getDataString());

		// The pager holds the neighbouring events, so a swipe forward must change the action bar
		// title to the next event.
		swipe(app, 1);
		assertEquals("River Cleanup Volunteer Day", title(app));
		app.tap("Waterfront Park, 1 River Rd, Riverton");
		// The address row must hand on a geo: URI that carries the place name.
		assertTrue(handed(app).getDataString(), handed(app).getDataString().startsWith("geo:") && handed(app).getDataString().contains("Waterfront"));
		swipe(app, 1);
		assertTrue(app.screenText().contains("January 29 thru January 30"));
		app.tap("Buy Tickets");
		assertEquals("http://www.tickets.example/lanternwalk", handed(app).getDataString());
		// Steps back one page to the volunteer day, whose form row must open the sign-up form.
		swipe(app, -1);
		app.tap("Sign up to volunteer");
		assertEquals("Volunteer Sign-up", title(app));
		assertTrue(app.screenText().contains("Preferred Shift"));
	}

	@Test
	public void showPastSwitchIsKeptPerListAndEventsLoadAfterTheHubList() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Hub Events").tap("Show past events:");
		app.tap("Events");
		String text = app.screenText();
		// The switch turned on in the hub list is also on when Events opens. Turning it off in
		// Events then shows off back in the hub list. The past fair must appear only while the
		// switch is on.
		assertTrue(text, text.contains("Show past events: (on)") && text.contains("Holiday Craft Fair") && text.contains("Jazz Night"));
		app.tap("Show past events:");
		assertFalse(app.screenText().contains("Holiday Craft Fair"));
		assertTrue(app.tap("Hub Events").screenText().contains("Show past events: (off)"));
		text = app.tap("Events").screenText();
		assertTrue(text, text.contains("Show past events: (off)") && text.contains("Jazz Night") && !text.contains("Holiday Craft Fair"));
	}

	@Test
	public void hubEventOfAnotherAppListsThatAppsUpcomingEvents() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Hub Events").tap("Valley Winter Games");
		assertEquals("Hub Events", title(app));
		app.tap("Lakeside Winter Weekend");
		String text = app.screenText();
		// Only the other app's upcoming events are listed, in date order, and its past market must
		// be absent.
		assertTrue(text, text.contains("Sat Feb 13, 2027\nLakeside Ice Fishing Derby\n7:00 AM - 2:00 PM")
				&& text.contains("Sat Feb 20, 2027\nSnowshoe Race, North Shore Trail") && !text.contains("Lakeside Holiday Market"));
		open(app, "Snowshoe Race, North Shore Trail");
		assertEquals("Snowshoe Race, North Shore Trail", title(app));
		assertTrue(app.screenText().contains("Begins:\nSat Feb 20, 2027 10:00 AM"));
	}

	@Test
	public void conferenceLoadsOnFirstOpenAndOnRefreshAndASessionShowsItsPresenters() throws Exception {
		AppDriver app = new AppDriver().start();
		SQLiteDatabase db = Database.getSingleton(app.activity).mDb;
		// As when the start-up fetch of the conference did not get through.
		db.execSQL("DELETE FROM ConferenceEvents");
		app.tap("Conference");
		String text = app.screenText();
		assertTrue(text, text.contains("Fri Feb 5, 2027\nOpening Talk: Trails for Every Town\n9:00 AM - 10:00 AM")
				&& text.contains("Sat Feb 6, 2027\nPanel: The Valley in Ten Years"));
		db.execSQL("DELETE FROM ConferenceEvents");
		((ListFragment) ((FragmentActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		app.settle(500);
		assertEquals(4, DataVault.getConferenceEvents(false).size());
		assertFalse(((SwipeRefreshLayout) app.activity.findViewById(R.id.list_swipe)).isRefreshing());

		open(app, "Panel: The Valley in Ten Years");
		text = app.screenText();
		// Each presenter gets a row of their own after the location, in the order shown.
		assertTrue(text, text.contains("Location:\nHarbor Hotel\nPresenter:\nElena Brooks\nPresenter:\nMarcus Hale\nPresenter:\nPriya Anand"));
		app.tap("Marcus Hale");
		assertEquals("Marcus Hale", title(app));
	}

	@Test
	public void tracksInTheirOrderOpenTheScheduleOfATrack() throws Exception {
		AppDriver app = new AppDriver().start();
		String text = app.tap("Tracks").screenText();
		// Town and Outdoors must come before Local Business, an order that an A-to-Z sort would
		// reverse, so tracks keep their own set order.
		assertTrue(text, text.indexOf("Town and Outdoors") >= 0 && text.indexOf("Town and Outdoors") < text.indexOf("Local Business"));
		text = app.tap("Local Business").screenText();
		assertEquals("Local Business", title(app));
		// A track's schedule must keep only that track's sessions and drop the talk and the panel.
		assertTrue(text, text.contains("From Farm to Market") && text.contains("Workshop: A Website in an Afternoon")
				&& !text.contains("Opening Talk") && !text.contains("Panel:"));
	}

	@Test
	public void presentersAToZOpenWithPhotoBioAndSessions() throws Exception {
		AppDriver app = new AppDriver().start();
		// A last name in lower case goes under its capital with the others.
		Database.getSingleton(app.activity).mDb.execSQL("INSERT INTO ConferencePresenters (_id, firstname, lastname) VALUES (699, 'Ben', 'bell')");
		String text = app.tap("Presenters").screenText();
		assertTrue(text, text.contains("A\nPriya Anand\nDesigner, Lakeside Studio\nB\nBen bell\nElena Brooks\nPark Planner, Valley Parks Office\nH\nMarcus Hale\n")
				&& text.indexOf("\nB\n") == text.lastIndexOf("\nB\n"));
		text = app.tap("Elena Brooks").screenText();
		assertTrue(text, text.contains("Elena Brooks\nPark Planner\nValley Parks Office"));
		// A presenter with a photo shows the photo view; the last presenter opened has none and
		// must hide it.
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.presenterPhoto).getVisibility());
		WebView web = (WebView) app.activity.findViewById(R.id.presenterWeb);
		String page = AppDriver.webContent(web);
		assertTrue(page, page.contains("trails and parks for river towns") && page.contains("<a href=\"event:601\">Opening Talk")
				&& page.contains("<a href=\"event:604\">Panel"));
		// Follows an event: link the way the WebView would, which must open session 601 in the
		// pager.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "event:601");
		app.settle(300);
		// Passes null because the link has already opened the page, so only the hint is left to
		// dismiss.
		open(app, null);
		assertEquals("Opening Talk: Trails for Every Town", title(app));
		assertTrue(app.screenText().contains("Presenter:\nElena Brooks"));
		// Two backs leave the session and the presenter page, returning to the A-to-Z list.
		app.back();
		app.back();
		app.tap("Priya Anand");
		assertEquals(View.GONE, app.activity.findViewById(R.id.presenterPhoto).getVisibility());
	}

	@Test
	public void menuCategoryAndTrackFilterTheLists() throws Exception {
		AppDriver app = new AppDriver().start();
		// Each row holds the list type, then three menu variables for the fragment's arguments,
		// then two titles that must show and one that must not.
		String[][] lists = {
			{"events", "531", "All", null, "Jazz Night at the Blue Heron", "Winter Festival Lantern Walk", "Holiday Craft Fair"},
			{"conference_schedule", "All", "681", "692", "Workshop: A Website in an Afternoon", "Workshop", "Opening Talk"},
			{"conference_schedule", "All", "681", "0", "Opening Talk: Trails for Every Town", "Panel: The Valley", "From Farm"},
		};
		for (String[] list : lists) {
			Bundle args = new Bundle();
			args.putString("type", list[0]);
			args.putString("menuvar1", list[1]);
			args.putString("menuvar2", list[2]);
			args.putString("menuvar3", list[3]);
			ListFragment fragment = new ListFragment();
			fragment.setArguments(args);
			((FragmentActivity) app.activity).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			app.settle(500);
			String text = app.screenText();
			// The failure message starts with the third variable, so a failing row can be told
			// apart from the other two conference rows.
			assertTrue(list[3] + ":\n" + text, text.contains(list[4]) && text.contains(list[5]) && !text.contains(list[6]));
		}
	}
}
