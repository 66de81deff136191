/*
 * Provides one shared reader that downloads the business XML feed for the current city and passes
 * it to a BizParser writing into the given Database. createRSSReader returns the same instance on
 * every call, and a run that starts while another is in progress returns at once.
 */
package com.lorsalix.android.queeryme.db;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.RSSReaderFactory;
import com.lorsalix.android.queeryme.rss.BizParser;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class BizRSSReader implements RSSReaderFactory
{
	private Database mDb;

	public BizRSSReader(Database db)
	{
		mDb = db;
	}

	public RSSReader mInitialReader = new RSSReader() {
			private BizParser mParser = new BizParser();

			public boolean mIsRunning = false;

			public void run()
			{
				// Check and set share one lock so two threads cannot both start parsing; finally
				// clears the flag even if the parser throws.
				synchronized (this) {
					if (mIsRunning)
						return;
					mIsRunning = true;
				}
				try {
					mParser.setDatabase(mDb);
					// Built on each run, so it uses whatever city code MainActivity reports at
					// that moment, plus the global Common.APPLICATION_ID.
					String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_businesses_" + MainActivity.getCityCode() + ".xml";
					Log.e("BIZ","Reading Biz URL " + URL);
					mParser.setUrl(URL);
					mParser.run();
				} finally {
					synchronized (this) {
						mIsRunning = false;
					}
				}
			}
			public void reset()
			{
			}

			public void setFilter(String filterID)
			{
			}

			public void setOnProgress(LoadingProgressCallback onProgress)
			{
				// Progress goes straight to the shared parser, so the last caller's callback
				// receives progress for every run.
				mParser.mOnProgress = onProgress;
			}

			public void setStartElements(int i)
			{
			}
		};

	public synchronized RSSReader createRSSReader()
	{
		return mInitialReader;
	}
}
