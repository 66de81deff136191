/*
 * Runs the app's feed parsers into a database from Feeds.freshDatabase and checks what they store.
 * That covers menu names by device language, redeemed coupons kept across reloads, form
 * translations untouched by form elements, event-form links not doubled, and blog ids. It also
 * covers translation lookups, which fall back to the stored row when no translation exists. load
 * hands each parser its database and URL by reflection, then runs it on the test thread. setUp
 * saves the default Locale and tearDown restores it, since some tests switch it to Spanish.
 */
package com.lorsalix.android.queeryme.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.Feeds;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;

@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {
	private Database db;
	/**
	 * Default Locale before the test, put back in tearDown.
	 */
	private Locale before;

	@Before
	public void setUp() throws Exception {
		db = Feeds.freshDatabase();
		before = Locale.getDefault();
	}

	@After
	public void tearDown() {
		Locale.setDefault(before);
	}

	private int count(String sql, String... args) {
		Cursor c = db.mDb.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Runs the parser on the feed at that URL into the test's database. */
	private void load(Runnable parser, String url) throws Exception {
		// getMethod finds only public methods, so every parser passed here needs public
		// setDatabase(Database) and setUrl(String); without them this throws
		// NoSuchMethodException.
		parser.getClass().getMethod("setDatabase", Database.class).invoke(parser, db);
		parser.getClass().getMethod("setUrl", String.class).invoke(parser, url);
		// run is called on the test thread, so the feed's rows are stored by the time load
		// returns.
		parser.run();
	}

	@Test
	public void menuAndItsSubItemsFollowTheDeviceLanguage() throws Exception {
		SystemParser sp = new SystemParser();
		load(sp, Feeds.url("42_system.xml"));
		LanguageParser lp = new LanguageParser();
		load(lp, Feeds.url("42_languages.xml"));
		assertTrue(sp.getSuccess() && lp.getSuccess());
		// The system and language feeds together give 26 smart menu items.
		assertEquals(26, DataVault.getSmartMenuItems().size());

		Locale.setDefault(new Locale("es"));
		// With the default Locale now Spanish, setLanguage makes the second menu item and the
		// second sub-item of item 2 read in Spanish.
		DataVault.setLanguage();
		assertEquals("Noticias", DataVault.getSmartMenuItems().get(1).getName());
		assertEquals("Deportes", DataVault.getSmartMenuSubItems(2).get(1).getName());
	}

	@Test
	public void couponReloadKeepsRedeemed() throws Exception {
		CouponParser cp = new CouponParser();
		load(cp, Feeds.url("42_coupons.xml"));
		// Coupon 1101 is redeemed between two loads of the same feed; the reload must keep that
		// flag and must leave 1102 unredeemed.
		DataVault.redeemCoupon(1101);
		cp = new CouponParser();
		load(cp, Feeds.url("42_coupons.xml"));
		assertTrue(cp.getSuccess());
		assertEquals(1, count("SELECT redeemed FROM Coupons WHERE id=1101"));
		assertEquals(0, count("SELECT count(*) FROM Coupons WHERE id=1102 AND redeemed=1"));
	}

	@Test
	public void formElementTranslationsLeaveFormTranslations() throws Exception {
		FormParser fp = new FormParser();
		load(fp, Feeds.url("42_forms.xml"));
		// Counted after the form feed alone, so the check can show the element feed leaves the
		// count unchanged.
		int formTranslations = count("SELECT count(*) FROM FormTranslation");
		FormElementParser fep = new FormElementParser();
		load(fep, Feeds.url("42_forms_elements.xml"));
		assertTrue(fep.getSuccess());
		assertTrue(formTranslations > 0);
		assertEquals(formTranslations, count("SELECT count(*) FROM FormTranslation"));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("userlanguage", "Español").commit();
		LanguageParser lp = new LanguageParser();
		load(lp, Feeds.url("42_languages.xml"));
		// With userlanguage set to Español and the languages reloaded, element 3101's name comes
		// back in Spanish.
		assertEquals("Nombre completo", db.translateFormElement(RuntimeEnvironment.getApplication(), 3101).get("name"));
	}

	@Test
	public void reloadingEventsKeepsOneFormLinkEach() throws Exception {
		// The same events feed is loaded twice, and each load must succeed.
		for (int i = 0; i < 2; i++) {
			EventParser ep = new EventParser(42);
			load(ep, Feeds.url("42_events.xml"));
			assertTrue(ep.getSuccess());
		}
		// The inner query lists each (event_id, form_id) pair stored more than once, so zero means
		// no duplicates. The next check keeps this from passing on an empty table.
		assertEquals(0, count("SELECT count(*) FROM (SELECT event_id, form_id FROM EventForms GROUP BY event_id, form_id HAVING count(*) > 1)"));
		assertTrue(count("SELECT count(*) FROM EventForms") > 0);
	}

	@Test
	public void blogIdsHoldEachPostOnce() throws Exception {
		BlogParser bp = new BlogParser();
		load(bp, Feeds.url("42_blogs.xml"));
		int[] ids = DataVault.getBlogIDList();
		assertEquals(count("SELECT count(*) FROM Blog"), ids.length);
		// One id per Blog row, and a non-zero last slot shows the array has no unfilled trailing
		// entry, since a new int array holds 0.
		assertTrue(ids.length > 0 && ids[ids.length - 1] != 0);
	}

	@Test
	public void storedRowsStandInForMissingTranslationsAndAnswerTheirLookups() throws Exception {
		load(new EventParser(42), Feeds.url("42_events.xml"));
		load(new HotelParser(), Feeds.url("42_hotels.xml"));
		load(new PhotoAlbumParser(), Feeds.url("42_photoalbums.xml"));
		load(new MovieScreeningParser(), Feeds.url("42_movies_screenings.xml"));
		load(new BizParser(), Feeds.url("42_businesses_0.xml"));
		Context ctx = RuntimeEnvironment.getApplication();
		// Each translate call returns a map of fields. These rows have no translation for the
		// language, so the stored row's values come back.
		assertEquals("Holiday Craft Fair", db.translateEvent(ctx, 501).get("title"));
		assertTrue(db.translateHotel(ctx, 801).get("body").startsWith("A quiet inn on the river"));
		assertEquals("Scenes from the first snowfall of the season.", db.translatePhotoalbum(ctx, 1001).get("summary"));
		// Takes the movie id as a string and returns text naming that movie's screenings.
		String screenings = Database.loadMovieScreenings(ctx, "701");
		assertTrue(screenings, screenings.contains("screening:751") && screenings.contains("screening:752"));
		assertTrue(DataVault.hasBusinesses(42));

		File types = File.createTempFile("event_types", ".xml");
		types.deleteOnExit();
		// Type 61 carries a Spanish translation and type 62 carries none.
		Files.write(types.toPath(), ("<rss><total>2</total><events_conferences_event_types>"
				+ "<type><type_id>61</type_id><type_name>Workshop</type_name>"
				+ "<translation><language_id>2</language_id><translation_title>Taller</translation_title></translation></type>"
				+ "<type><type_id>62</type_id><type_name>Keynote</type_name></type>"
				+ "</events_conferences_event_types></rss>").getBytes(StandardCharsets.UTF_8));
		ConferenceEventTypeParser tp = new ConferenceEventTypeParser();
		// A file: URI works as the feed URL.
		load(tp, types.toURI().toString());
		assertTrue(tp.getSuccess());
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("userlanguage", "Español").commit();
		load(new LanguageParser(), Feeds.url("42_languages.xml"));
		assertEquals("Taller", db.translateConferenceEventType(ctx, 61).get("name"));
		// In Spanish, 61 gives its translation and 62 falls back to its stored name.
		assertEquals("Keynote", db.translateConferenceEventType(ctx, 62).get("name"));
	}
}
