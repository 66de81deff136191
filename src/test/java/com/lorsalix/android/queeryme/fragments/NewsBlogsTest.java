/*
 * Checks news headlines, the story pager with email, share and text size, comments that need
 * sign-in, and blog posts with their comments, paging and enlarged image, all through Robolectric.
 * openStory starts a fresh driver, goes to local news and opens a story past the hint, so each
 * comment or pager test begins on a story page. lastHandedOn unwraps the chooser that email and
 * share go through to reach the intent inside it.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsBlogsTest {

	private static String title(AppDriver app) {
		return String.valueOf(app.activity.getActionBar().getTitle());
	}

	/** The intent a chooser handed on, unwrapped. */
	private static Intent lastHandedOn(AppDriver app) {
		Intent chooser = app.handedOn.get(app.handedOn.size() - 1);
		// The chooser carries the real intent as EXTRA_INTENT. An intent that is not a chooser
		// would give null here.
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static AppDriver openStory(String story) throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("News").tap("Local News").tap(story);
		if (app.screenText().startsWith("Hint")) {
			app.tap("OK");
		}
		return app;
	}

	@Test
	public void headlinesShowTheHeroFirstLoadMoreAtTheEndAndRefresh() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("News").tap("Local News");
		ListView list = (ListView) app.activity.findViewById(R.id.the_list);
		Article hero = (Article) list.getItemAtPosition(0);
		// Row 0 must be the hero story, id 901, placed ahead of the other headlines.
		assertTrue(hero.isHero() && hero.getId() == 901);
		String text = app.screenText();
		assertTrue(text, text.contains("Snowplow Schedule Posted for the Holidays") && text.contains("Food Drive Collects Record Donations"));
		assertEquals(5, list.getCount());

		((SwipeRefreshLayout.OnRefreshListener) ((MainActivity) app.activity).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame)).onRefresh();
		app.settle(500);
		assertFalse(((SwipeRefreshLayout) app.activity.findViewById(R.id.list_swipe)).isRefreshing());
		assertEquals(5, list.getCount());

		// A city picked from the city bar brings that city's headlines, and its rows open.
		app.tap("All Cities").tap("Riverton").back().back();
		// After a city is picked, the list must start with that city and hold only its headlines.
		text = app.screenText();
		assertTrue(text, text.startsWith("Riverton") && text.contains("Blue Heron Cafe Adds Winter Menu") && !text.contains("Snowplow"));
		app.tap("City Council Approves Bike Lane Plan");
		assertEquals("City Council Approves Bike Lane Plan", title(app));
	}

	@Test
	public void storyPagerSwipesHandsOnTheStoryAndKeepsItsTextSize() throws Exception {
		AppDriver app = openStory("Snowplow Schedule Posted for the Holidays");
		assertEquals("Snowplow Schedule Posted for the Holidays", title(app));
		((ViewPager) app.activity.findViewById(R.id.pager)).setCurrentItem(2);
		app.settle(300);
		assertEquals("Library Extends Weekend Hours", title(app));
		// Story HTML uses the default 16pt size.
		assertTrue(app.screenText(), app.screenText().contains("regional library") && app.screenText().contains("font-size: 16pt"));

		app.tap("Email");
		Intent mail = lastHandedOn(app);
		// message/rfc822 is the email MIME type. The subject is the story title, and the body must
		// hold the story text and its link.
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Library Extends Weekend Hours", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Saturday hours run until 6 p.m.") && body.contains("http://www.stories.example/?903"));
		app.tap("Share");
		Intent share = lastHandedOn(app);
		assertEquals("text/plain", share.getType());
		// Share must carry the same body as plain text.
		assertEquals(body, share.getStringExtra(Intent.EXTRA_TEXT));

		// The chosen size must apply to this story and to one opened later, so it is stored rather
		// than kept per page.
		app.tap("Text size").tap("22 pt");
		assertEquals("Library Extends Weekend Hours", title(app));
		assertTrue(app.screenText(), app.screenText().contains("font-size: 22pt"));
		app.back().tap("Snowplow Schedule Posted for the Holidays");
		assertTrue(app.screenText(), app.screenText().contains("font-size: 22pt"));
	}

	@Test
	public void commentNeedsSignInAndIsSentForApproval() throws Exception {
		AppDriver app = openStory("Snowplow Schedule Posted for the Holidays");
		app.tap("Comment");
		// Without an account, Comment must lead to sign-in first.
		assertTrue(app.screenText(), app.screenText().contains("SIGN IN"));
		app.signIn();
		assertEquals("Snowplow Schedule Posted for the Holidays", title(app));

		// An empty comment sends nothing and returns to the story.
		app.tap("Comment").tap("Save");
		assertEquals("Snowplow Schedule Posted for the Holidays", title(app));
		assertFalse(app.screenText().contains("(toast)"));

		app.tap("Comment");
		assertTrue(app.screenText(), app.screenText().contains("Enter your comment for this story below:"));
		app.type("editText", "Please plow the side streets too.").tap("Save");
		String text = app.screenText();
		assertTrue(text, text.contains("(toast) Thanks for commenting") && text.contains("for approval"));
		assertEquals("Snowplow Schedule Posted for the Holidays", title(app));

		// The server refuses a user it does not know: an error, and the text stays.
		PreferenceManager.getDefaultSharedPreferences(app.activity).edit().putLong("EdgeAccountUserId", 999).commit();
		app.tap("Comment").type("editText", "Who am I?").tap("Save");
		assertTrue(app.screenText(), app.screenText().contains("Error! Check your internet connection"));
		app.tap("OK");
		// After OK, the typed text must still be on screen so the user can try again.
		assertTrue(app.screenText(), app.screenText().contains("[Who am I?]"));
	}

	@Test
	public void blogPostsShowTheirCommentsMoveBetweenPostsAndEnlargeTheImage() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Blogs");
		String text = app.screenText();
		assertTrue(text, text.contains("First Tracks on the North Shore Trail\nJamie Fox") && text.contains("Holiday Baking at Home\nMorgan Reyes"));

		app.tap("Five Warm Soups to Try This Winter");
		String page = app.screenText();
		// The post page must show the author, the date, an image URL at width 200, the text and
		// its comments, with no leftover `[ sequence.
		assertTrue(page, page.contains("by Morgan Reyes") && page.contains("Wednesday Dec 16, 2026") && page.contains("id=951&maxwidth=200")
				&& page.contains("soup season begins") && page.contains("The squash soup is my favorite too.") && !page.contains("`["));
		// Previous on the first post leaves it on screen.
		app.tap("Previous");
		assertEquals("Five Warm Soups to Try This Winter", title(app));

		app.tap("Next");
		page = app.screenText();
		assertEquals("First Tracks on the North Shore Trail", title(app));
		assertTrue(page, page.contains("by Jamie Fox") && !page.contains("squash soup is my favorite"));
		WebView webView = (WebView) app.activity.findViewById(R.id.webview);
		Object js = shadowOf(webView).getJavascriptInterface("interface");
		// Calls the JS bridge's onPicClick by reflection, as the page's script would. It must open
		// the enlarged image with its caption and author.
		Method onPicClick = js.getClass().getMethod("onPicClick");
		onPicClick.setAccessible(true);
		onPicClick.invoke(js);
		app.settle(300);
		assertTrue(app.screenText(), app.screenText().contains("The trail at sunrise") && app.screenText().contains("Jamie Fox"));
		app.back();

		app.tap("Next").tap("Next");
		assertEquals("Holiday Baking at Home", title(app));
		app.tap("Previous");
		assertEquals("First Tracks on the North Shore Trail", title(app));

		// A link that no installed app opens leaves the post on screen.
		shadowOf(app.activity.getApplication()).checkActivities(true);
		webView = (WebView) app.activity.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "podcast://www.blogs.example/first-tracks");
		app.settle(300);
		assertEquals("First Tracks on the North Shore Trail", title(app));
	}
}
