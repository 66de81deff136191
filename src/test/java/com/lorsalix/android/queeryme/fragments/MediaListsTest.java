/*
 * Checks the movies, screenings, hotels, sponsors, photo album and YouShoot screens through
 * Robolectric, mostly by tapping text rows and reading the screen. Unlike the events helper, swipe
 * here jumps to an absolute page index. shown walks the view tree from the decor view and skips
 * any subtree that is not shown or not on screen, so poster and icon checks see only what a user
 * would see. handedOn returns the newest intent the driver recorded, which each link tap is
 * expected to add.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.db.Database;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

	@Test
	public void aFilmOpensInThePagerWithPosterTrailerScreeningsAndForms() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Movies").tap("The Ice Harvest").tap("OK");
		String page = app.screenText();
		// The page must list only the film's upcoming screening, because the December one is past.
		assertTrue(page, page.contains("Ana Whitfield, USA, 2026, 94 min\nA family in a river town races")
				&& page.contains("7:00 PM  January 15, 2027") && !page.contains("December 5"));
		// Clicking the visible poster must open exactly one dialog, which back then closes.
		shown(app, v -> v.getId() == R.id.image).performClick();
		app.settle(300);
		assertEquals(1, app.dialogs().size());
		app.back();
		app.tap("Watch a preview for this movie");
		assertEquals("http://www.trailers.example/701.mp4", handedOn(app).getDataString());
		// swipe takes a page index rather than an offset, so 2 is the third film in the pager.
		swipe(app, 2);
		assertTrue(app.screenText().contains("Northern Lights Over the Lake\nPaul Marchand"));
		swipe(app, 1);
		// The playing-at row opens that screening, whose page offers tickets.
		app.tap("Playing at:");
		assertTrue(app.screenText().contains("Buy Tickets"));
		app.back();
		app.tap("Sign up to volunteer");
		assertTrue(app.screenText().contains("Preferred Shift"));
	}

	@Test
	public void screeningsListByDayAndAScreeningOpensItsFilmCalendarVenueTicketsAndForms() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Screenings");
		assertTrue(app.screenText().contains("Sat Dec 5, 2026"));
		// The list starts with past screenings shown. This tap turns them off, so the December day
		// must vanish while later days remain.
		app.tap("Show past events:");
		String list = app.screenText();
		assertTrue(list, !list.contains("Dec 5") && list.contains("Sat Jan 16, 2027\nNorthern Lights Over the Lake\n2:00 PM\nMaple Books\nPaddle Home"));
		app.tap("The Ice Harvest").tap("OK");
		app.tap("Date:");
		Intent calendar = handedOn(app);
		assertEquals("The Ice Harvest", calendar.getStringExtra(CalendarContract.Events.TITLE));
		// Calendar end minus begin must equal the 94-minute running time: 94 × 60000 = 5640000 ms.
		assertEquals(94 * 60000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
				- calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		app.tap("Location:");
		// The location row must hand on a URI with the venue name percent-encoded, spaces written
		// as %20.
		assertTrue(handedOn(app).getDataString().contains("Riverton%20Town%20Hall%20Theater"));
		app.tap("Buy Tickets");
		assertEquals("http://www.tickets.example/screening/752", handedOn(app).getDataString());
		app.tap("Sign up to volunteer");
		assertTrue(app.screenText().contains("Preferred Shift"));
		app.back();
		app.tap("Ana Whitfield, USA, 2026, 94 min");
		assertTrue(app.screenText().contains("Watch a preview for this movie"));
		// Two backs leave the film page and the screening and return to the list, where the
		// venue's screening row is opened.
		app.back().back().tap("Maple Books");
		app.tap("Location:");
		assertTrue(app.screenText().contains("New and used books."));

		// A screening whose film the movies feed has dropped: a bare row that opens nothing, and no page.
		Database.getSingleton(app.activity).mDb.execSQL("DELETE FROM Movies WHERE _id=703");
		app.tap("Screenings");
		ListView rows = (ListView) app.activity.findViewById(R.id.the_list);
		for (int i = 0; i < rows.getCount(); i++) {
			// Clicks each row for film 703 by position, because there is no film page to reach by
			// text. The screen must stay on the list afterwards.
			if (rows.getItemAtPosition(i) instanceof MovieScreening && ((MovieScreening) rows.getItemAtPosition(i)).getMovieID() == 703) {
				rows.performItemClick(null, i, i);
			}
		}
		app.settle(300);
		assertTrue(app.screenText().contains("Northern Lights Over the Lake"));
		app.tap("The Ice Harvest");
		// The pager opened from a film now has three pages, with the dropped film no longer among
		// them.
		assertEquals(3, ((ViewPager) app.activity.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void hotelsShowTheirLogoAndShortTextAndOpenWithTheBookingLink() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Hotels");
		// A hotel's short text is cut off and ends with three dots.
		assertTrue(app.screenText().contains("a fireplace lounge and breakfast included. Walk to the waterfront skating rink and d...\n"));
		// Finds the visible title text, then checks that its parent row shows the logo icon.
		View row = (View) shown(app, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Harbor Hotel")).getParent();
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
		app.tap("Harbor Hotel").tap("OK");
		assertTrue(app.screenText(), app.screenText().contains("<h2>Harbor Hotel</h2>A full-service hotel"));
		assertNotNull(shown(app, v -> v.getId() == R.id.image));
		app.tap("Book This Hotel");
		assertEquals("http://www.harborhotel.example/reservations", handedOn(app).getDataString());
		// Page 0 of the pager is the first hotel.
		swipe(app, 0);
		assertTrue(app.screenText().contains("<h2>Riverside Inn</h2>"));
	}

	@Test
	public void sponsorsListUnderTheirCategoriesAndOpenWithTheirWebsite() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Sponsors");
		String list = app.screenText();
		// Each sponsor must be listed under its own category header.
		assertTrue(list, list.contains("Gold Sponsors\nRiverton Savings Bank") && list.contains("Community Partners\nLakeside Outfitters")
				&& list.contains("Our Sponsors\nFriends of the Library"));
		app.tap("Valley Hardware").tap("OK");
		assertTrue(app.screenText(), app.screenText().contains("<h2>Valley Hardware</h2>Tools, paint and advice"));
		app.tap("Visit Sponsor Website");
		assertEquals("http://www.valleyhardware.example", handedOn(app).getDataString());
	}

	@Test
	public void aPhotoAlbumSwipesItsPhotosWithTheCounter() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Photo Albums").tap("First Snow in Riverton");
		assertTrue(app.screenText().startsWith("1 / 4"));
		swipe(app, 1);
		assertTrue(app.screenText().startsWith("2 / 4"));
		assertNotNull(((ImageView) shown(app, v -> v.getId() == R.id.image)).getDrawable());
		app.back();
		// Back from the album must leave one fragment in the manager, so the photo pager is
		// removed rather than kept behind the list.
		assertEquals(1, ((FragmentActivity) app.activity).getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void aYouShootAlbumSwipesItsPhotosWithTheCounter() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("YouShoot");
		assertTrue(app.screenText().contains("Life by the Lake\nShores, boats and trails around Lakeside."));
		app.tap("Life by the Lake");
		assertTrue(app.screenText().startsWith("1 / 2"));
		swipe(app, 1);
		assertTrue(app.screenText().startsWith("2 / 2"));
		app.back();
		assertEquals(1, ((FragmentActivity) app.activity).getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void filmHeadersIgnoreCaseAndFilmsWithoutPosterOrTrailerShowNeither() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Movies");
		assertTrue(app.screenText().startsWith("I\nIce Fishing Diaries\nJonah Pike, USA, 2026, 65 min\nThe Ice Harvest\n"));
		app.tap("Northern Lights Over the Lake").tap("OK");
		String page = app.screenText();
		assertTrue(page, !page.contains("Watch a preview") && page.contains("Playing at:\nMaple Books\n2:00 PM  January 16, 2027")
				&& page.contains("Lakeside Grange Hall, 4 Shore Rd, Lakeside\n6:00 PM  January 22, 2027"));
		swipe(app, 3);
		assertTrue(app.screenText().contains("Watch a preview"));
		// The film on page 3 has a trailer but no poster, so no visible image view is found.
		assertNull(shown(app, v -> v.getId() == R.id.image));
	}

	private static Intent handedOn(AppDriver app) {
		// Newest recorded intent; an empty list would throw here.
		return app.handedOn.get(app.handedOn.size() - 1);
	}

	/** Swipes the pager on screen to that page. */
	private static void swipe(AppDriver app, int page) {
		((ViewPager) app.activity.findViewById(R.id.pager)).setCurrentItem(page);
		app.settle(300);
	}

	/** The first view on screen, depth first from the window's decor view, that wanted accepts; null if none. */
	private static View shown(AppDriver app, Predicate<View> wanted) {
		return shown(app.activity.getWindow().getDecorView(), wanted);
	}

	private static View shown(View v, Predicate<View> wanted) {
		// A view that is not shown prunes its whole subtree, and so does a child with no visible
		// rectangle, such as a pager page off screen. The root has no View parent, so it skips the
		// rectangle check.
		if (!v.isShown() || (v.getParent() instanceof View && !v.getGlobalVisibleRect(new Rect()))) {
			return null;
		}
		// The view is tested before its children, so a matching parent is returned ahead of any
		// matching child.
		if (wanted.test(v)) {
			return v;
		}
		// Children are searched in index order, and the first hit ends the walk.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
