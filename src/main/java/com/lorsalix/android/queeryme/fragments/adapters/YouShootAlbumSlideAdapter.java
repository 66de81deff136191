/*
 * Reads the album once in the constructor, so the page count and title stay fixed for the
 * adapter's life. Each page is a new YouShootPhotoFragment given the album id and its own index.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.YouShootPhotoFragment;

/**
 * Pager over one YouShoot album's photos. The page count is the album's count; an unknown album
 * has no pages and a null title.
 */
public class YouShootAlbumSlideAdapter extends FragmentStatePagerAdapter {

	private final String TAG = "YouShootAlbumSlideAdapter";
	private int mAlbumID;
	private int mTotalPics;
	private String mTitle;

	public YouShootAlbumSlideAdapter(int albumId, FragmentManager fm) {
		super(fm);
		mAlbumID = albumId;
		YouShootAlbum album = DataVault.getYouShootAlbum(albumId);
		// Without an album, mTotalPics keeps Java's default of 0 and mTitle stays null.
		if (album != null) {
			mTotalPics = album.getCount();
			mTitle = album.getName();
		}
	}

	public String getAlbumTitle() {
		return mTitle;
	}

	@Override
	public Fragment getItem(int position) {
		YouShootPhotoFragment pf = new YouShootPhotoFragment();
		pf.setMyAlbum(mAlbumID);
		// Position n shows photo index n, running from 0 up to getCount minus one.
		pf.setMyIndex(position);
		return pf;
	}

	@Override
	public int getCount() {
		return mTotalPics;
	}
}
