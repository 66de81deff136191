/*
 * Renders a list row holding one image, downloaded asynchronously from imageURL, or collapses the
 * image view entirely when no URL is set.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

public class ListImage implements ListElement
{
	public String imageURL;

	public void select()
	{
	}

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
		View convertView = inflater.inflate(R.layout.list_item_image, container,
				false);

		ImageView iv;
		iv = (ImageView)convertView.findViewById(R.id.image);
		// A null or empty URL sets the view to GONE so it takes no space. Otherwise a new
		// ImageDownloader task starts each time create runs for this element.
		if (this.imageURL!=null && this.imageURL.length()>0)
		{
			iv.setVisibility(View.VISIBLE);
			new ImageDownloader(MainActivity.TheMainActivity, iv, true)
			.execute(this.imageURL);
		}
		else
		{
			iv.setVisibility(View.GONE);
		}

		return convertView;
	}
}
