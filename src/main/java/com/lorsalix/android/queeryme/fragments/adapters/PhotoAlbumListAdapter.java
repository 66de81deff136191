/*
 * Shows the photo albums held by DataVault as rows with a title, a formatted date, a description
 * and a downloaded thumbnail. Tapping a row opens a PhotoAlbumFragment for that album. loadItems
 * reuses albums already in DataVault by signalling the fragment at once with "photo_albums";
 * otherwise it starts DataVault.refreshPhotoAlbums. refreshComplete then replaces every row with
 * DataVault's current album list. The city bar, option toggle, list expansion and hero image are
 * all turned off.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.PhotoAlbum;
import com.lorsalix.android.queeryme.fragments.PhotoAlbumFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.text.SimpleDateFormat;

public class PhotoAlbumListAdapter extends MetaAdapter implements
		PrideListAdapter {

	private final String TAG = "PhotoAlbumListAdaptor";
	/**
	 * Used to load resources, resolve styled attributes and run ImageDownloader for each row.
	 */
	private Activity main;

	public PhotoAlbumListAdapter(Activity a) {
		super(a);
		main = a;
	}

	@Override
	public boolean showCityBar() {
		return false;
	}

	@Override
	public boolean showOption1() {
		return false;
	}

	@Override
	public String getOption1Text() {
		return "";
	}

	@Override
	public void option1Changed(boolean option1Selected) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if (o instanceof PhotoAlbum) {
			PhotoAlbum pa = (PhotoAlbum) o;
			// It is some kind of Photo Album Object
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_photo_album, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(pa.getTitle());
			tv = (TextView) convertView.findViewById(R.id.date);
			// Formats as a three-letter month name, two-digit day and four-digit year in the
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			tv.setText(sdf.format(pa.getPubDate()));
			tv = (TextView) convertView.findViewById(R.id.description);
			tv.setText(pa.getDescription());
			ImageView imageField = (ImageView) convertView
					.findViewById(R.id.icon);
			imageField.setVisibility(View.VISIBLE);
			// The logo is set before the download starts, so a recycled row does not keep showing
			// the previous album's picture while the new one loads.
			imageField.setImageDrawable(main.getResources().getDrawable(
					R.drawable.logo));
			// The request carries the application id and the album id and asks for an image at
			// most 200 pixels wide.
			String url = "http://www.publisher.example/display/viewimage_story.php"
					+ "?appID="
					+ Common.APPLICATION_ID
					+ "&id="
					+ pa.getId()
					+ "&maxwidth=200";
			new ImageDownloader(main, imageField, true).execute(url);
			ImageView disclosure = (ImageView) convertView
					.findViewById(R.id.nav_disclosure);
			// Reads android:color from the listDisclosure style, falling back to black, and tints
			// the disclosure arrow with SRC_ATOP so only its drawn pixels change colour. recycle()
			// hands the TypedArray back once the colour has been read.
			int[] attrs = new int[] { android.R.attr.color };
			TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure,
					attrs);
			int color = ta.getColor(0, Color.BLACK);
			ta.recycle();
			Drawable d = disclosure.getDrawable();
			if (d != null) {
				d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}

		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		PhotoAlbum pa = (PhotoAlbum) getItem(position);
		// Nothing happens when no album is found at that position.
		if (pa != null) {
			PhotoAlbumFragment fragment = new PhotoAlbumFragment();
			Bundle args = new Bundle();
			// The new fragment receives the album id and title under these two keys.
			args.putInt("albumid", pa.getId());
			args.putString("title", pa.getTitle());
			fragment.setArguments(args);
			FragmentManager fragmentManager = MainActivity.TheMainActivity
					.getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).addToBackStack(null)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();

		}
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		if (DataVault.hasPhotoAlbums()) {
			fragment.dataSetChanged("photo_albums");
			// Returns false when cached albums were used and true when a network refresh was
			// started.
			return false;
		} else {
			DataVault.refreshPhotoAlbums(fragment);
		}
		return true;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshPhotoAlbums(fragment);
	}

	@Override
	public void refreshComplete() {
		clear();
		// Clearing before addAll keeps each refresh from appending a second copy of the albums.
		addAll(DataVault.getPhotoAlbumList());
		notifyDataSetChanged();
	}

	@Override
	public String getListTitle() {
		return "Photo Album List";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean expandList(DataVault.DataSetNotifier fragment, int index) {
		return false;
	}

	@Override
	public boolean hasHero() {
		return false;
	}

	@Override
	public void loadHero(ImageView iv, int maxwidth, int maxheight) {

	}

}
