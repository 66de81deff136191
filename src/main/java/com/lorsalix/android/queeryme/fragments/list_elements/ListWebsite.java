package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.View;

import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

/**
 * Link row showing text; a tap opens url in another app.
 */
public class ListWebsite extends ListLink
{
	private static final String TAG = "ListWebsite";
	public String url;

	@Override
	public void onClick(View v)
	{
		UIUtils.launchURL(MainActivity.TheMainActivity, this.url);
	}
}
