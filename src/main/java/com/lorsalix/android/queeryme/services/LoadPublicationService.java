package com.lorsalix.android.queeryme.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.PublicationListFragment;
import com.lorsalix.android.queeryme.rss.PublicationParser;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the pages of one publication issue in the background.
 */
public class LoadPublicationService extends Service {
	private static final String TAG = "LoadPublicationService";

	/** One load at a time, whichever service started it; a new load waits for the last to end. */
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
	/** The number of the latest load; an older one, or any after the service stopped, gives up. */
	private static volatile int sLoad = 0;

	private int mPagesLoaded = 0;
	private int mLoad;
	private int mPubID;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Called by the parser once for each page stored.
	 */
	public void updateProgress() {
		mPagesLoaded++;
		Log.i(TAG, "Pages loaded: " + mPagesLoaded);
		if (mLoad != sLoad) {
			// Stopped or replaced: the parser ends on the exception.
			throw new IllegalStateException("Load stopped");
		}
		showProgress(mPubID);
	}

	/** The card, when the list shows, shows how far its load is. */
	private void showProgress(final int pubID) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Fragment f = MainActivity.TheMainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (f instanceof PublicationListFragment) {
					((PublicationListFragment) f).pageLoaded(pubID);
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final int load = ++sLoad;
		final int pubID = intent.getIntExtra("pub_id", -1);
		final PublicationParser parser = new PublicationParser(this);
		parser.setUrl("http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_digitalpub_1_issue_" + pubID + ".xml");
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				if (load == sLoad) {
					// Only one issue is kept: the last one's pages go first.
					DataVault.clearPages();
					mLoad = load;
					mPubID = pubID;
					mPagesLoaded = 0;
					parser.run();
					if (load != sLoad) {
						// Nothing of a stopped load stays, not even the page stored as it stopped.
						DataVault.clearPages();
						showProgress(pubID);
					}
				}
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		sLoad++;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
