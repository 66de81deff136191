package com.lorsalix.android.queeryme.fragments.list_elements;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;

/**
 * Link row with its text in bold; a tap reports linkRecord (null unless set) to the handler.
 */
public class ListBoldLink extends ListLink
{
	private static final String TAG = "ListBoldLink";

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		View convertView = super.create(adapter, container);
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		if (tv != null)
		{
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		}
		return convertView;
	}
}
