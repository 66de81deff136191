/*
 * Supplies one reader that downloads the application's other-apps XML feed and hands it to an
 * AppParser, which writes into the given Database. createRSSReader returns the same instance on
 * every call, so its parser and running flag are shared by all callers. A run that starts while
 * another is in progress returns at once.
 */
package com.lorsalix.android.queeryme.db;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.RSSReaderFactory;
import com.lorsalix.android.queeryme.rss.AppParser;

public class AppRSSReader implements RSSReaderFactory
{
	private Database mDb;
        protected String mAPPLICATION_ID;

	public AppRSSReader(Database db,Integer APPLICATION_ID)
	{
		mDb = db;
                // Converted once for URL building; String.valueOf turns a null id into "null".
                mAPPLICATION_ID = String.valueOf(APPLICATION_ID);
	}

	public RSSReader mInitialReader = new RSSReader() {
			private AppParser mParser = new AppParser();

			public boolean mIsRunning = false;

			public void run()
			{
				// The flag is checked and set under one lock so only one thread parses at a time;
				// finally clears it even when parsing throws.
				synchronized (this) {
					if (mIsRunning)
						return;
					mIsRunning = true;
				}
				try {
					mParser.setDatabase(mDb);
					String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + mAPPLICATION_ID + "_otherapps.xml";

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
