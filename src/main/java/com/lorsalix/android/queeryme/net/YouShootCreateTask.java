package com.lorsalix.android.queeryme.net;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Uploads a photo as JPEG (base64) into the album of that name, for the signed-in user; it waits
 * there as Pending until approved.
 */
public class YouShootCreateTask implements Runnable {
	private final String TAG = "YouShootCreateTask";
	private String mAlbumName;
	private String mCaption;
	private Bitmap mImage;
	private boolean mSuccess = false;

	public YouShootCreateTask(String albumName, String caption, Bitmap image) {
		mAlbumName = albumName;
		mCaption = caption;
		mImage = image;
	}

	/**
	 * Blocks until the server answered. Success is HTTP 200 with status "success".
	 */
	@Override
	public void run() {
		String url = "http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/youshoot_upload.php";
		Log.i(TAG, "Posting to " + url);
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			mImage.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			String[] params = {"userID", "" + MainActivity.getUserID(), "albumName", mAlbumName, "caption", mCaption,
					"image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)};
			StringBuilder form = new StringBuilder("appID=" + Common.APPLICATION_ID);
			for (int i = 0; i < params.length; i += 2) {
				form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				XMLActionParser handler = new XMLActionParser();
				handler.registerCallback(new XMLActionCallback("rss/status") {
					@Override
					public void onElementEnd(String innerText) {
						mSuccess = innerText.trim().equals("success");
					}
				});
				Driver driver = new Driver();
				driver.setContentHandler(handler);
				driver.parse(new InputSource(con.getInputStream()));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			mSuccess = false;
		}
	}

	public boolean getSuccess() {
		return mSuccess;
	}
}
