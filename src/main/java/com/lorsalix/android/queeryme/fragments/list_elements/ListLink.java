/*
 * Builds a tappable link row with an optional label, the link text, a disclosure indicator tinted
 * from a style, and an optional image. The image comes either from a URL download or from a preset
 * Drawable. Taps go to handler.linkSelected with linkRecord, so the handler alone decides what the
 * link opens. With no handler set, taps do nothing.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

public class ListLink implements ListElement, View.OnClickListener
{
	public String label = null;
	public String text;
	public String imageURL = null;
	public Drawable image = null;
	public Object linkRecord = null;
	public LinkHandler handler;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
		LinearLayout ll;
		ImageView iv;
		View convertView = inflater.inflate(R.layout.list_item_link, container,
				false);

		ll = (LinearLayout) convertView.findViewById(R.id.link_line);
		if (ll != null)
		{
			ll.setClickable(true);
			ll.setOnClickListener(this);
		}


		TextView tv;
		tv = (TextView) convertView.findViewById(R.id.link_label);
		if (tv != null)
		{
			// Only a null label hides the label view; an empty string leaves the view visible with
			// no text.
			if (this.label == null)
			{
				tv.setVisibility(View.GONE);
			}
			else
			{
				tv.setText(this.label);
			}
		}

		tv = (TextView) convertView.findViewById(R.id.text);
		if (tv != null)
		{
			tv.setText(this.text);
		}

		iv = (ImageView) convertView.findViewById(R.id.disclosure);
        int[] attributes;
        android.content.res.TypedArray a;
        int disclosureColour;
        Drawable drawable;
        // Reads the color attribute from the list_disclosure style, falling back to black when the
        // style does not define it. The TypedArray is recycled once the single value has been
        // read.
        attributes = new int[] { android.R.attr.color };
        a = MainActivity.TheMainActivity.obtainStyledAttributes(R.style.list_disclosure, attributes);
        disclosureColour = a.getColor(0,Color.BLACK);
        a.recycle();
		drawable = iv.getDrawable();
		if (drawable != null)
		{
			// SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so the
			// indicator keeps its shape while taking the styled colour. A missing drawable is
			// skipped.
			drawable.setColorFilter(disclosureColour, PorterDuff.Mode.SRC_ATOP);
		}


        iv = (ImageView) convertView.findViewById(R.id.image);
		// The URL takes priority: if both imageURL and image are set, the Drawable is ignored and
		// the download fills the view. If neither is set, the view is collapsed with GONE.
		if (this.imageURL != null && this.imageURL.length() > 0)
		{
			iv.setVisibility(View.VISIBLE);
			new ImageDownloader(MainActivity.TheMainActivity, iv, true)
			.execute(this.imageURL);
		}
		else if (this.image != null)
		{
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(this.image);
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
		if (this.handler != null)
		{
			this.handler.linkSelected(this.linkRecord);
		}
	}
}
