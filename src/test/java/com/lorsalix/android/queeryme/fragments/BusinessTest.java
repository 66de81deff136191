/*
 * Robolectric tests of the business, coupon, giveaway and form screens, driven through AppDriver
 * by taps on visible text. Each test starts from a fresh database filled from the stub feeds.
 * Tests read the screen through screenText and check the intents that are handed to the system.
 * Several tests edit the database directly to reach a case that the feeds alone do not give.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.db.Database;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	/** Pulls the list down: runs the listener its SwipeRefreshLayout calls on a pull. */
	private static void pull(AppDriver app, int swipeId) throws Exception {
		// The OnRefreshListener is kept in a private field, so reflection is used to fire it the
		// way a pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(app.activity.findViewById(swipeId))).onRefresh();
		// The longer settle lets the reload's network task and the list redraw finish before the
		// screen is read.
		app.settle(500);
	}

	private static void dropBusinesses(AppDriver app) {
		// With the table empty, a screen can only show businesses again after it fetches them
		// anew.
		Database.getSingleton(app.activity).mDb.execSQL("DELETE FROM Businesses");
	}

	/** Whether the giveaway row with that title shows the light of an entered giveaway. */
	private static boolean entered(AppDriver app, String title) {
		// Only the rows that are laid out are searched, so the giveaway has to be on screen.
		ListView list = (ListView) app.activity.findViewById(R.id.apps_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
				// Comparing ConstantState tells whether the row's drawable came from the green
				// light resource.
				return ((ImageView) row.findViewById(R.id.stoplight)).getDrawable().getConstantState()
						.equals(app.activity.getResources().getDrawable(R.drawable.light_green).getConstantState());
			}
		}
		throw new AssertionError("No giveaway " + title);
	}

	@Test
	public void sectionedCategoryOpensABusinessAndReloadsOnPull() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Businesses").tap("Restaurants");
		String text = app.screenText();
		// A section header and its rows come first, then letter headers such as "G" before the
		// rows they group.
		assertTrue(text, text.contains("Featured Businesses\nBlue Heron Cafe\nBreakfast and coffee by the river.\nG\nGranite Grill"));
		app.tap("Granite Grill");
		assertTrue(app.screenText().contains("40 Main Street"));
		app.back();
		dropBusinesses(app);
		// Reopening the category after the delete shows nothing, so the reload on pull is what
		// brings the row back.
		app.tap("Restaurants");
		assertFalse(app.screenText().contains("Granite Grill"));
		pull(app, R.id.bizSwipe);
		assertTrue(app.screenText().contains("Granite Grill"));
	}

	@Test
	public void plainListShowsLettersRowsTheCityAndTheMapFollowsACityChangeAndReloadsOnPull() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Shop List");
		String text = app.screenText();
		// The list opens with the city filter, then a letter header above each group of rows.
		assertTrue(text, text.startsWith("All Cities\nL\nLakeside Outfitters\nGear for the lake and trails.\nM\nMaple Books"));
		app.tap("Maple Books");
		assertTrue(app.screenText().contains("21 Church Street"));
		app.back().tap("Map");
		text = app.screenText();
		// The map's text gives each marker's name with its coordinates, and only businesses of
		// this list appear.
		assertTrue(text, text.contains("Maple Books\n44.478, -73.2125") && text.contains("Lakeside Outfitters") && !text.contains("Granite Grill"));
		app.tap("Shop List").tap("All Cities");
		// The city chooser marks the chosen entry with "(on)".
		assertTrue(app.screenText().contains("Cities\nAll Cities\n(on)"));
		app.tap("Riverton");
		// The city change reloads the data, which needs more time than a plain tap.
		app.settle(1000);
		app.back().back();
		text = app.screenText();
		assertTrue(text, text.startsWith("Riverton\nM\nMaple Books") && !text.contains("Lakeside Outfitters"));

		dropBusinesses(app);
		app.tap("Shop List");
		assertFalse(app.screenText().contains("Maple Books"));
		pull(app, R.id.list_swipe);
		assertTrue(app.screenText().contains("Maple Books"));
	}

	@Test
	public void mapCentresOnTheCityOpensAMarkerAndKeepsTheChoiceOfMapOrList() throws Exception {
		AppDriver app = new AppDriver().start();
		// A city is chosen from a category list, and the map reached later must follow it.
		app.tap("Businesses").tap("Restaurants").tap("All Cities").tap("Riverton");
		app.settle(1000);
		// A feed may keep a name's HTML entities; the map shows them decoded.
		Database.getSingleton(app.activity).mDb.execSQL("UPDATE Businesses SET name='Granite Grill &amp; Bar' WHERE id=102");
		// The two presses leave the city chooser and the category list.
		app.back().back().tap("Map");
		String text = app.screenText();
		assertTrue(text, text.contains("Map centred on 44.4758") && text.contains("Blue Heron Cafe\n44.4771, -73.2145") && !text.contains("Maple Books"));
		// The marker is found by its decoded title, which shows that the entity in the database
		// was decoded for display.
		app.tap("Granite Grill & Bar");
		assertTrue(app.screenText().contains("Steaks and seasonal plates."));
		app.back().tap("Lodging");
		text = app.screenText();
		assertTrue(text, text.contains("Riverside Inn\n44.4748, -73.216") && !text.contains("Granite Grill"));
		// Switching to the list and opening another category keeps the list view, with letter
		// headers grouping the rows.
		app.tap("List");
		text = app.screenText();
		assertTrue(text, text.contains("H\nHarbor Hotel") && text.contains("R\nRiverside Inn") && !text.contains("Granite Grill"));
		app.tap("Restaurants");
		assertTrue(app.screenText().contains("Featured Businesses"));
	}

	@Test
	public void businessShowsItsDetailsHandsItsRowsOnAndHidesEmptyOnes() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Businesses").tap("Restaurants").tap("Blue Heron Cafe");
		String text = app.screenText();
		// The HTML description is given to a WebView and is read back through webContent.
		assertTrue(text, text.contains("Blue Heron Cafe\nBreakfast and coffee by the river.") && text.contains("<p>Fresh pastries"));
		// Tapping the photo opens it in a dialog, which Back then closes.
		app.tap("Photo");
		assertEquals(1, app.dialogs().size());
		app.back();
		for (String row : new String[] {"Phone", "Address", "Email", "Visit Website"}) {
			app.tap(row);
		}
		// Each of the four rows hands exactly one intent to the system, in tap order.
		assertEquals(4, app.handedOn.size());
		assertEquals("tel:555-0101", app.handedOn.get(0).getDataString());
		// The map intent carries the business's coordinates, followed by its URI-encoded address
		// as the query.
		assertTrue(app.handedOn.get(1).getDataString().startsWith("geo:44.4771,-73.2145?q=12%20River%20Road"));
		assertEquals("mailto:hello@blueheron.example", app.handedOn.get(2).getDataString());
		assertEquals("http://www.blueheron.example/", app.handedOn.get(3).getDataString());

		app.back().tap("Granite Grill");
		text = app.screenText();
		// Rows whose value is empty are hidden, so their labels do not show at all.
		assertTrue(text, text.contains("555-0102") && !text.contains("Email") && !text.contains("Visit Website"));
		// A business without an icon leaves the icon view GONE rather than empty.
		assertEquals(View.GONE, app.activity.findViewById(R.id.bizIcon).getVisibility());
	}

	@Test
	public void couponChecksThePinAndStaysRedeemedAfterTheNextLaunch() throws Exception {
		AppDriver app = new AppDriver().start();
		// The menu still names a coupon that the coupons feed no longer holds: it opens empty.
		Database.getSingleton(app.activity).mDb.execSQL("DELETE FROM Coupons WHERE id=1102");
		// The coupon's screen still opens and takes the menu entry's title, even though no coupon
		// is behind it.
		app.tap("Coupons").tap("10% Off Books");
		assertEquals("10% Off Books", String.valueOf(app.activity.getTitle()));
		// A wrong PIN is refused and leaves the coupon unredeemed.
		app.tap("Free Coffee with Breakfast").tap("Coupon").type("couponPin", "1111").tap("OK");
		assertTrue(app.screenText().contains("That coupon redemption code is invalid."));
		app.tap("OK");
		assertFalse(app.screenText().contains("REDEEMED"));
		app.tap("Coupon").type("couponPin", "2468").tap("OK");
		assertTrue(app.screenText().contains("The coupon has been redeemed."));
		app.tap("OK");
		assertTrue(app.screenText().contains("REDEEMED"));
		// Once a coupon is redeemed, its button no longer opens the PIN dialog.
		app.tap("Coupon");
		assertTrue(app.dialogs().isEmpty());

		// A second start reopens the app, and the redemption must still show.
		app = new AppDriver().start();
		app.tap("Coupons").tap("Free Coffee with Breakfast");
		assertTrue(app.screenText().contains("REDEEMED"));
		app.tap("10% Off Books");
		// This coupon needs a signed-in user; after signIn its screen shows with no dialog left.
		assertTrue(app.screenText().contains("Please log in or register to view coupons."));
		app.tap("OK");
		app.signIn();
		assertTrue(app.dialogs().isEmpty());
		assertEquals("10% Off Books", String.valueOf(app.activity.getTitle()));
	}

	@Test
	public void giveawayEntryAsksForSignInThenShowsTheGiveawayEntered() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Giveaways");
		// Before sign-in, no giveaway row shows the green light.
		assertFalse(entered(app, "Dinner for Two at Granite Grill") || entered(app, "Weekend at Riverside Inn"));
		app.tap("Weekend at Riverside Inn");
		assertTrue(app.screenText().contains("Click the button below to enter to win Weekend at Riverside Inn"));
		app.tap("Enter");
		app.signIn();
		app.tap("Enter");
		assertTrue(app.screenText().contains("You have been entered in this contest."));
		app.tap("OK");
		// After sign-in both rows show as entered, while an untouched giveaway does not.
		assertTrue(entered(app, "Dinner for Two at Granite Grill") && entered(app, "Weekend at Riverside Inn"));
		assertFalse(entered(app, "Snowshoe Rental Pass"));

		// Turned while an entry is on its way: the entry counts, and its answer has no screen to show on.
		// The entry waits behind a held task until the turn is over, so its answer comes after it.
		app.tap("Snowshoe Rental Pass");
		// The held task blocks AsyncTask's serial executor, so the entry queues behind it until
		// the latch is released.
		final CountDownLatch turned = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				turned.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// performClick is used instead of tap, because tap would settle, and the entry would wait
		// on the latch forever.
		app.activity.findViewById(R.id.enterButton).performClick();
		// The activity is recreated while the entry waits, so its answer arrives after the screen
		// it came from is gone.
		app.activity.recreate();
		turned.countDown();
		SQLiteDatabase db = Database.getSingleton(app.activity).mDb;
		// Polls for at most 100 settles until the entry's row appears in MyGiveaways.
		for (int i = 0; i < 100 && DatabaseUtils.queryNumEntries(db, "MyGiveaways", "id=1203") == 0; i++) {
			app.settle(50);
		}
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "MyGiveaways", "id=1203"));
		// The answer must not show a dialog on the recreated screen.
		assertTrue(app.dialogs().isEmpty());
	}

	@Test
	public void formShowsItsElementsSendsThemAndAsksForSignInWhenItMust() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Forms").tap("Volunteer Sign-up");
		String text = app.screenText();
		// Empty EditTexts print as "[]", so this line checks each element and the order in which
		// they come.
		assertTrue(text, text.contains("Tell us when you can help at town events.\nFull Name\n[]\nEmail\n[]\nPreferred Shift\nMorning\nSend"));
		app.tap("Send");
		assertTrue(app.screenText().contains("Thank you for signing up! We will be in touch."));

		// The event opens in a dialog, which is dismissed before its volunteer link is tapped.
		app.tap("Events").tap("River Cleanup Volunteer Day").tap("OK");
		app.tap("Sign up to volunteer");
		assertTrue(app.screenText().contains("Tell us when you can help at town events."));

		app.tap("Photo Contest Entry");
		// A form that needs an account shows the sign-in prompt instead of its elements.
		assertTrue(app.screenText().contains("SIGN IN"));
		app.signIn();
		// After sign-in the form's own elements show, including the photo picker.
		assertTrue(app.screenText().contains("Your Photo\nChoose photo\nPhoto Title"));
		app.tap("Send");
		assertTrue(app.screenText().contains("Your entry has been received. Good luck!"));
	}
}
