package com.lorsalix.android.queeryme.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills the views of a list row.
 */
public class ListViewItemSetter {

	private static final String TAG = "ListViewItemSetter";

	/** The recycled row if there is one, otherwise a new row inflated from layout. */
	public static View createView(int layout, View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
	}

	public static void setTextField(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/** Shows the placeholder, then the image at url once it has been fetched. */
	public static void setImage(View row, int id, String url, int placeholderRes) {
		ImageView iv = (ImageView) row.findViewById(id);
		iv.setImageResource(placeholderRes);
		new ImageDownloader(row.getContext(), iv, true).execute(url);
	}
}
