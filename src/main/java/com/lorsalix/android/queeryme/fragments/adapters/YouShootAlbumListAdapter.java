/*
 * Feeds a list of YouShootAlbum rows from DataVault. loadItems reports held albums or starts a
 * fetch, and refreshComplete replaces the rows with DataVault's list. getView fills a recycled or
 * new row with name, summary, a cover download and a tinted disclosure arrow. Selecting an album
 * replaces the main content with a YouShootPhotoAlbumFragment for that album's id and name.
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
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.YouShootPhotoAlbumFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

/**
 * Lists YouShoot albums with name, summary and the first photo as cover. Selecting one opens
 * its photos.
 */
public class YouShootAlbumListAdapter extends MetaAdapter implements PrideListAdapter {

	private final String TAG = "YouShootAlbumListAdapter";
	private Activity main;

	public YouShootAlbumListAdapter(Activity a) {
		super(a);
		main = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item is cast to YouShootAlbum, and refreshComplete adds only albums, so no header
		// rows occur here.
		YouShootAlbum album = (YouShootAlbum) getItem(position);
		// Row views are reused here, unlike in SponsorListAdapter, and every row uses the same
		// layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_youshoot_album, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(album.getName());
		tv = (TextView) convertView.findViewById(R.id.description);
		tv.setText(album.getSummary());
		ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
		// Resets the icon to the logo before the download, so a reused row does not keep the
		// previous album's cover in the meantime.
		imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
		// The album id goes in catID. Every album gets a download, with no hasImage check like the
		// one sponsors have.
		String url = "http://www.photoservice.example/display/viewimage_youshoot_photo.php?appID=" + Common.APPLICATION_ID
				+ "&v=0&catID=" + album.getId() + "&maxwidth=200&photoNUM=0";
		new ImageDownloader(main, imageField, true).execute(url);

		ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
		int[] attrs = {android.R.attr.color};
		// The arrow's tint is android:color from the listDisclosure style, or black when unset.
		TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, attrs);
		int color = ta.getColor(0, Color.BLACK);
		ta.recycle();
		Drawable d = disclosure.getDrawable();
		if (d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		YouShootAlbum album = (YouShootAlbum) getItem(position);
		Bundle args = new Bundle();
		// The photo album screen gets "albumid" and "title". The back stack entry has no name, and
		// Back returns to this list.
		args.putInt("albumid", album.getId());
		args.putString("title", album.getName());
		YouShootPhotoAlbumFragment fragment = new YouShootPhotoAlbumFragment();
		fragment.setArguments(args);
		FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier nf) {
		// Returns false after reporting held albums at once, or true after starting
		// refreshYouShootAlbums with nf.
		if (DataVault.hasYouShootAlbums()) {
			nf.dataSetChanged("youshootalbums");
			return false;
		}
		DataVault.refreshYouShootAlbums(nf);
		return true;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier nf) {
		// Refetches every time, whether or not albums are already held.
		DataVault.refreshYouShootAlbums(nf);
	}

	@Override
	public void refreshComplete() {
		// Clears and then adds all albums in DataVault's order, so repeated completions never
		// duplicate rows.
		clear();
		addAll(DataVault.getYouShootAlbumList());
		notifyDataSetChanged();
	}

	@Override
	public String getListTitle() {
		return "YouShoot Albums";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
