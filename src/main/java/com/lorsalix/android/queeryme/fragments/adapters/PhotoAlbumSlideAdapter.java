/*
 * Pages through the photos of one album, creating a PhotoFragment for each index. The constructor
 * reads the album's photo count, description, title and link once from the local PhotoAlbums table
 * by _id. That count sets how many pages the pager offers.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.PhotoFragment;

public class PhotoAlbumSlideAdapter extends FragmentStatePagerAdapter {

	private Database mDb;
	private int mAlbumID;
	private int mTotalPics;
	private String mTitle;
	private String mDescription;
	private String mLink;

	public PhotoAlbumSlideAdapter(Database db, int albumID, FragmentManager fm) {
		super(fm);
		mDb = db;
		mAlbumID = albumID;
		// The column order here fixes the cursor indexes used below: 0 for numPhotos through 3 for
		// link.
		Cursor c = mDb.mDb.query("PhotoAlbums", new String[] { "numPhotos", "description",
				"title", "link" }, "_id=?",
				new String[] { String.valueOf(mAlbumID) }, null, null, null);
		try {
			// If no row matches the id, every field keeps its default, so getCount returns 0 and
			// getAlbumTitle returns null.
			if (c.moveToFirst()) {
				mTotalPics = c.getInt(0);
				mDescription = c.getString(1);
				mTitle = c.getString(2);
				mLink = c.getString(3);
			}
		} finally {
			// Closed in finally so the cursor is released even if a read throws.
			c.close();
		}
	}

	public String getAlbumTitle() {
		return mTitle;
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets a fresh fragment that knows only the album id and its index.
		PhotoFragment pf = new PhotoFragment();
		pf.setMyAlbum(mAlbumID);
		pf.setMyIndex(position);
		return pf;
	}

	@Override
	public int getCount() {
		return mTotalPics;
	}

}
