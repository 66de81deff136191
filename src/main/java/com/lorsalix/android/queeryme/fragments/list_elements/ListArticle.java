/*
 * Renders an Article as one list row holding a WebView. create inflates the row, routes every link
 * tap to UIUtils.launchURL and loads the page built by createHtml. createHtml fills the raw
 * template's placeholders from the article, the translated story in Database, the stored comments
 * and the font size, then passes the result through Utils.escapeEdgeHTML. The article field must
 * be set before create runs.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * The whole story in a WebView, built from the blog page template at the "font_size" pref;
 * tapped links open in another app.
 */
public class ListArticle implements ListElement
{
	private static final String TAG = "ListArticle";
	public Article article;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		Activity act = MainActivity.TheMainActivity;
		View convertView = LayoutInflater.from(adapter.getContext()).inflate(R.layout.list_item_html,
				container, false);

		WebView webview = (WebView) convertView.findViewById(R.id.html);
		// Returning true from shouldOverrideUrlLoading stops the WebView from navigating to the
		// URL itself.
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				UIUtils.launchURL(MainActivity.TheMainActivity, url);
				return true;
			}
		});
		try
		{
			// The base URL is null and about:blank is the history URL. An IOException while
			// building the page is only logged and leaves the WebView empty.
			webview.loadDataWithBaseURL(null, createHtml(act), "text/html", "UTF-8", "about:blank");
		}
		catch (IOException e)
		{
			Log.e(TAG, "error creating html for story: " + this.article.getId(), e);
		}
		return convertView;
	}

	private String createHtml(Activity act) throws IOException
	{
		// Defaults to 16 when unset. At 16 the headline is 24 pt and credentials 12 pt, and at 12
		// they are 20 and 8.
		int fontSize = PreferenceManager.getDefaultSharedPreferences(act).getInt("font_size", 16);
		Map<String,String> story = Database.getSingleton(act).translateStory(act, this.article.getId());
		String author = this.article.getAuthor();
		String credential = this.article.getCredential();
		// Full weekday, short month, day and year, formatted in the default locale.
		String pubdate = new SimpleDateFormat("EEEE MMM d, yyyy").format(this.article.getPubDate());
		String image = "";
		int maxwidth = 300;

		// An empty author or credential stays empty, so nothing fills its placeholder, while a
		// non-empty one ends with its own line break.
		if (author.length() > 0)
			author = DataVault.translateString("by") + " " + author + "<br />";
		if (credential.length() > 0)
			credential = credential + "<br />";

		String html = StringUtil.loadRawResourceString(act.getResources(), R.raw.viewblogtemplate);
		html = StringUtil.replaceAll(html, "__HEADLINE-PT__", "" + (fontSize + 8));
		html = StringUtil.replaceAll(html, "__CREDENTIALS-PT__", "" + (fontSize - 4));
		html = StringUtil.replaceAll(html, "__BODY-PT__", "" + fontSize);
		// Below 600 dp smallest width the image is capped at 200 instead of 300, and every
		// br-smallscreen in the template becomes br.
		if (Utils.getSmallestScreenWidthDp(act) < 600)
		{
			maxwidth = 200;
			html = StringUtil.replaceAll(html, "br-smallscreen", "br");
		}
		if (this.article.hasImage())
		{
			image = "http://www.media-host.example/display/viewimage_story.php?appID=" + Common.APPLICATION_ID
					+ "&id=" + this.article.getId() + "&maxwidth=" + maxwidth;
		}
		// Without an image, __IMAGE__ becomes the empty string.
		html = StringUtil.replaceAll(html, "__IMAGE__", image);
		html = StringUtil.replaceAll(html, "__LINKCOLOR__", Common.ACCENT_COLOR_HEX);
		// Title and body come from the translated story map rather than from the article object,
		// and each is cleaned first.
		html = StringUtil.replaceAll(html, "__TITLE__", Utils.cleanupTextField(story.get("title")));
		html = StringUtil.replaceAll(html, "__AUTHOR__", author);
		html = StringUtil.replaceAll(html, "__CREDENTIAL__", credential);
		html = StringUtil.replaceAll(html, "__PUBDATE__", pubdate);
		html = StringUtil.replaceAll(html, "__BODY__", Utils.cleanupTextField(story.get("body")));
		html = StringUtil.replaceAll(html, "__ADDCOMMENT__", DataVault.translateString("Add comment"));
		html = StringUtil.replaceAll(html, "__COMMENTS__", Database.loadComments(act, "" + this.article.getId()));
		// The ad slots of the shared template stay empty on story pages.
		html = StringUtil.replaceAll(html, "<advertisement>", "");
		html = StringUtil.replaceAll(html, "<advertisement\\-bottom>", "");
		// Escaping is the last step, after every placeholder has been filled.
		return Utils.escapeEdgeHTML(html);
	}
}
