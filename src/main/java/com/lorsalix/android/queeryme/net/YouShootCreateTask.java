package com.lorsalix.android.queeryme.net;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lorsalix.android.queeryme.screens.MainActivity;

import java.io.ByteArrayOutputStream;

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
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		mImage.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return new String[] {"userID", "" + MainActivity.getUserID(), "albumName", mAlbumName, "caption", mCaption,
				"image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)};
	}
}
