package com.lorsalix.android.queeryme.net;

import android.graphics.Bitmap;

import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Uploads a photo as JPEG (base64) into the album of that name, for the signed-in user; it waits
 * there as Pending until approved.
 */
public class YouShootCreateTask extends PostTask {
	private String mAlbumName;
	private String mCaption;
	private Bitmap mImage;

	public YouShootCreateTask(String albumName, String caption, Bitmap image) {
		super("youshoot_upload.php");
		mAlbumName = albumName;
		mCaption = caption;
		mImage = image;
	}

	@Override
	protected String[] params() {
		return new String[] {"userID", "" + MainActivity.getUserID(), "albumName", mAlbumName, "caption", mCaption,
				"image", jpeg(mImage)};
	}
}
