package com.lorsalix.android.queeryme.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Downloads the pages of one publication issue in the background.
 */
public class LoadPublicationService extends Service {
	private static final String TAG = "LoadPublicationService";

	private int mPagesLoaded = 0;

	/**
	 * Called by the parser once for each page stored.
	 */
	public void updateProgress() {
		mPagesLoaded++;
		Log.i(TAG, "Pages loaded: " + mPagesLoaded);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
