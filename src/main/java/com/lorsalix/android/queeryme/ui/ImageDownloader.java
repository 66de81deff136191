package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches one image URL off the main thread and shows it in an ImageView (or ImageButton).
 * With cache true the bitmap may be kept in a small memory cache and shared between views, so it
 * must never be recycled; with cache false it is always a fresh bitmap that the caller owns.
 * A failed fetch leaves the view as it was.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "ImageDownloader";

	/** Thumbnails by URL, up to an eighth of the heap. */
	private static final LruCache<String, Bitmap> sCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The newest request made for each view, so a recycled list row shows only its own image. */
	private static final Map<ImageView, Object> sLatest = new WeakHashMap<ImageView, Object>();

	private final Object mToken = new Object();
	private final ImageView mImageView;
	private final boolean mCache;
	private final int mMaxWidth;

	public ImageDownloader(Context context, ImageView imageView, boolean cache) {
		this(context, imageView, cache, 0);
	}

	/** maxWidth greater than 0 scales wider images down to that width. */
	public ImageDownloader(Context context, ImageView imageView, boolean cache, int maxWidth) {
		mImageView = imageView;
		mCache = cache;
		mMaxWidth = maxWidth;
		sLatest.put(imageView, mToken);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String url = urls[0];
		if (mCache) {
			Bitmap cached = sCache.get(url);
			if (cached != null) {
				return cached;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp == null) {
				Log.e(TAG, "Not an image: " + url);
				return null;
			}
			if (mMaxWidth > 0 && bmp.getWidth() > mMaxWidth) {
				int height = Math.max(1, bmp.getHeight() * mMaxWidth / bmp.getWidth());
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, mMaxWidth, height, true);
				bmp.recycle();
				bmp = scaled;
			}
			if (mCache) {
				sCache.put(url, bmp);
			}
			return bmp;
		} catch (IOException e) {
			Log.e(TAG, "Could not load " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (sLatest.get(mImageView) != mToken) {
			// A newer request owns this view now.
			return;
		}
		sLatest.remove(mImageView);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
