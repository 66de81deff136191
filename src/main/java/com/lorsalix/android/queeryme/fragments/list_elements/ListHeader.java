/*
 * Inflates the header layout and puts headerTitle in it. The null check on the category view lets
 * a layout without that view still render.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;

/**
 * Section header row showing headerTitle.
 */
public class ListHeader implements ListElement
{
	private static final String TAG = "ListHeader";
	/**
	 * When this is null, setText shows the header with no text.
	 */
	public String headerTitle;

	@Override
	public View create(MetaAdapter adapter, ViewGroup parent)
	{
		View convertView = LayoutInflater.from(adapter.getContext())
				.inflate(R.layout.list_item_header, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.category);
		if (tv != null)
		{
			tv.setText(this.headerTitle);
		}
		return convertView;
	}
}
