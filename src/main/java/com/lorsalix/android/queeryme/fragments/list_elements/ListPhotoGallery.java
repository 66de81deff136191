/*
 * Lays out photo thumbnails in a FlowLayout, one transparent ImageButton per MyPhoto, each loaded
 * asynchronously from a thumbnail address built from the photo id. Each button carries its MyPhoto
 * as its view tag, and the single onClick reads the tag back to open an edit fragment for that
 * photo. The fragment replaces the main content frame and is added to the back stack, so Back
 * returns to the gallery. photoList must be non-null; an empty list gives an empty gallery.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.MyPhoto;
import com.lorsalix.android.queeryme.fragments.MyPhotoEditFragment;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.FlowLayout;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.List;

public class ListPhotoGallery implements ListElement, View.OnClickListener
{

	private static final String TAG = "ListPhotoGallery";
	public List<MyPhoto> photoList;

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
		View convertView = inflater.inflate(R.layout.list_item_photo_gallery,
				container, false);

		FlowLayout gallery;
		gallery = (FlowLayout) convertView.findViewById(R.id.gallery);

		// Converts 120dp to pixels using the display density, so on a density of 2.0 each square
		// thumbnail is 240 by 240 pixels.
		int dimensionPixelSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120,
				MainActivity.TheMainActivity.getResources()
						.getDisplayMetrics());

		for (MyPhoto p : this.photoList)
		{
			ImageButton image;
			String url;

			image = new ImageButton(MainActivity.TheMainActivity);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dimensionPixelSize, dimensionPixelSize);
			image.setLayoutParams(layoutParams);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setBackgroundColor(Color.TRANSPARENT);
			// The tag is the only link between a button and its photo; onClick depends on it being
			// a MyPhoto.
			image.setTag(p);
			image.setContentDescription(p.getCaption());
			image.setOnClickListener(this);


			gallery.addView(image);

			// One thumbnail request per photo, with Common.XML_VERSION and the photo id embedded
			// in the address.
			url = "http://www.photostudio.example/apps/" + Common.XML_VERSION + "/images_myphotothumbnail.php?id=" + p.getId();

			new ImageDownloader(MainActivity.TheMainActivity, image, true)
					.execute(url);
		}



		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		Object tag;
		MyPhotoEditFragment photoEdit;
		Bundle args;

		tag = v.getTag();
		// Views whose tag is not a MyPhoto are ignored, so the listener does nothing for them.
		if (tag instanceof MyPhoto)
		{
			MyPhoto p;
			p = (MyPhoto)tag;

			photoEdit = new MyPhotoEditFragment();
			photoEdit.setPhotoID(p.getId());
			photoEdit.setCaption(p.getCaption());
			photoEdit.setStatus(p.getStatus());
			args = new Bundle();
			// The fragment gets its title through the arguments Bundle under the key "title",
			// while the photo id, caption and status are passed through setters.
			args.putString("title", "Edit Photo");
			photoEdit.setArguments(args);
			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			// replace removes the current content fragment, and addToBackStack(null) lets Back
			// restore it. TRANSIT_FRAGMENT_OPEN applies the standard opening animation.
			fragmentManager.beginTransaction().replace(R.id.content_frame,photoEdit)
					.addToBackStack(null)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		}
	}
}
