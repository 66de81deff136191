/*
 * Renders a title box with a title, subtitle, description and an optional thumbnail. Tapping the
 * thumbnail opens a zoom dialog showing a larger copy of the same image. Both sizes come from the
 * one imageURL, with size limits appended as query parameters.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;
import com.lorsalix.android.queeryme.ui.ImageZoomDialog;

public class ListTitle implements ListElement, View.OnClickListener
{
	private static final String TAG = "ListTitle";
	public String title;
	public String subtitle;
	public String desc;
	public String imageURL;

	public void select()
	{
	}

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
		View convertView = inflater.inflate(R.layout.list_item_title_box, container,
				false);

		TextView tv;

		tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(this.title);

		tv = (TextView) convertView.findViewById(R.id.subtitle);
		tv.setText(this.subtitle);

		tv = (TextView) convertView.findViewById(R.id.description);
		tv.setText(this.desc);

		ImageView iv;
		iv = (ImageView)convertView.findViewById(R.id.image);
		if (this.imageURL!=null && this.imageURL.length()>0)
		{
			String url;
			iv.setVisibility(View.VISIBLE);
			// Appending with "&" expects imageURL to already carry a query string; the thumbnail
			// request caps the width at 200.
			url = this.imageURL+"&maxwidth=200";
			new ImageDownloader(MainActivity.TheMainActivity, iv, true)
					.execute(url);
			// The listener is attached only when an image URL exists, so onClick is reached only
			// from rows that have an image.
			iv.setClickable(true);
			iv.setOnClickListener(this);
		}
		else
		{
			iv.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		ImageZoomDialog imageZoomDialog;
		String url;
		imageZoomDialog = new ImageZoomDialog(MainActivity.TheMainActivity);
		// The zoom request caps both width and height at 640, which is larger than the 200-wide
		// thumbnail.
		url = this.imageURL+"&maxwidth=640&maxheight=640"; // force them to fit on the screen
		imageZoomDialog.setImageURL(url);
		imageZoomDialog.show();
	}
}
