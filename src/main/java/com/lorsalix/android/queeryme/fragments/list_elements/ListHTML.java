/*
 * Shows a block of HTML in a WebView inside a list row and takes over every link tapped in it.
 * Links beginning with mailto: go to an email launcher with the parsed recipient, and all other
 * URLs go to a URL launcher, both using the static MainActivity instance.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.net.MailTo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

public class ListHTML implements ListElement
{
	public String text;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
		View convertView = inflater.inflate(R.layout.list_item_html, container,
				false);

		WebView webview;

		webview = (WebView) convertView.findViewById(R.id.html);
		if (webview != null)
		{
			String prepared_text;
			WebViewClient webViewClient;

			// The raw text passes through Utils.prepWebViewHTML before loading. Because the
			// encoding argument is null rather than "base64", the WebView does not base64-decode
			// the data.
			prepared_text = Utils.prepWebViewHTML(this.text);
			webview.loadData(prepared_text, "text/html; charset=utf-8", null);

			webViewClient = new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					if (url.startsWith("mailto:"))
					{
						UIUtils.launchEmail(MainActivity.TheMainActivity,
								MailTo.parse(url).getTo());
					}
					else
					{
						UIUtils.launchURL(MainActivity.TheMainActivity,
								url);
					}
					// Returning true stops the WebView from navigating itself, so the row's
					// content stays put and the link opens outside the list.
					return true;
				}
			};
			webview.setWebViewClient(webViewClient);
		}

		return convertView;
	}
}
