/*
 * Provides one shared reader that downloads the application's blog-bloggers XML feed and passes it
 * to a BloggerParser writing into the given Database. createRSSReader returns the same instance on
 * every call, so all callers share its parser and running flag; a run that starts while another is
 * in progress returns at once.
 */
package com.lorsalix.android.queeryme.db;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.RSSReaderFactory;
import com.lorsalix.android.queeryme.rss.BloggerParser;

public class BloggerRSSReader implements RSSReaderFactory
{
	private Database mDb;
        protected String mAPPLICATION_ID;

	public BloggerRSSReader(Database db,Integer APPLICATION_ID)
	{
		mDb = db;
                // Converted once for URL building; String.valueOf turns a null id into "null".
                mAPPLICATION_ID = String.valueOf(APPLICATION_ID);
	}

	public RSSReader mInitialReader = new RSSReader() {
			private BloggerParser mParser = new BloggerParser();

			public boolean mIsRunning = false;

			public void run()
			{
				// Check and set share one lock so only one thread parses at a time; finally clears
				// the flag even if the parser throws.
				synchronized (this) {
					if (mIsRunning)
						return;
					mIsRunning = true;
				}
				try {
					mParser.setDatabase(mDb);
					String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + mAPPLICATION_ID + "_blogs_bloggers.xml";
					Log.e("BLOGS","Reading Blogger URL " + URL);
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
				// Sets the callback on the shared parser, so the most recent caller's callback
				// gets progress.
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
