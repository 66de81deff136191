/*
 * A ListLink row labelled with the translated "Location" and the business name. Tapping it builds
 * a BizFragment with biz_id and title and swaps it into the main activity's content_frame.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.BizFragment;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Location row naming a business; a tap opens that business (bizID) on the back stack.
 */
public class ListBiz extends ListLink
{
	private static final String TAG = "ListBiz";
	public String name;
	public int bizID;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		// Both fields are set on every create, before super.create builds the inherited row.
		this.label = DataVault.translateString("Location") + ":";
		this.text = this.name;
		return super.create(adapter, container);
	}

	@Override
	public void onClick(View v)
	{
		FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
		BizFragment fragment = new BizFragment();
		Bundle args = new Bundle();
		args.putInt("biz_id", this.bizID);
		args.putString("title", this.name);
		fragment.setArguments(args);
		// Pushed on the back stack, so Back returns to the row's list. The entry is named after
		// the business, for example "biz_42" for bizID 42.
		fm.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack("biz_" + this.bizID)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}
}
