package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

/**
 * Location row showing a free-text address; a tap searches for it in a map app.
 */
public class ListAddress extends ListLink
{
	private static final String TAG = "ListAddress";
	public String name;
	public String address;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		this.label = DataVault.translateString("Location") + ":";
		this.text = this.address;
		return super.create(adapter, container);
	}

	@Override
	public void onClick(View v)
	{
		// No coordinates are known here, so the map searches by address alone.
		UIUtils.launchMap(MainActivity.TheMainActivity, this.address, null, null);
	}
}
