package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;

/**
 * Link row with two lines (place, then time); a tap reports linkRecord to the handler.
 */
public class ListScreening extends ListLink
{
	private static final String TAG = "ListScreening";
	public String line1;
	public String line2;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		// line1 stays null when the venue is unknown; then only line2 shows.
		this.text = (this.line1 == null) ? this.line2 : this.line1 + "\n" + this.line2;
		return super.create(adapter, container);
	}
}
