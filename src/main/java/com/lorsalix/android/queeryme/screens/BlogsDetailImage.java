package com.lorsalix.android.queeryme.screens;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorsalix.android.queeryme.db.Database;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Loads a blog's large image with its caption and source (in the user's language) from the stored
 * Blog row; run off the main thread. The image stays null when the blog has none.
 */
public class BlogsDetailImage implements Runnable {
	private final String TAG = "BlogsDetailImage";
	public Bitmap mImageBmp;
	public String mImageCaption;
	public String mImageSource;
	private String mBlogId;

	/**
	 * The app id and XML version are not needed: the blog feed already stored the image URL.
	 */
	public BlogsDetailImage(String blogId, int appId, String xmlVersion) {
		mBlogId = blogId;
	}

	@Override
	public void run() {
		Database db = Database.getSingleton(MainActivity.TheMainActivity);
		String image = null;
		Cursor c = db.mDb.query("Blog", new String[] {"image"}, "_id=?", new String[] {mBlogId}, null, null, null);
		try {
			if (c.moveToFirst()) {
				image = c.getString(0);
			}
		} finally {
			c.close();
		}
		Map<String, String> text = db.translateBlog(MainActivity.TheMainActivity, Integer.parseInt(mBlogId));
		mImageCaption = text.get("imageCaption");
		mImageSource = text.get("imageSource");

		if (image == null || image.trim().length() == 0) {
			return;
		}
		try {
			InputStream in = new URL(image.trim() + "&maxwidth=640").openStream();
			mImageBmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "Loading image of blog " + mBlogId, e);
		}
	}
}
