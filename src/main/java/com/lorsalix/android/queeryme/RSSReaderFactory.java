package com.lorsalix.android.queeryme;

import com.lorsalix.android.queeryme.db.RSSReader;

/**
 * Makes the reader that loads one kind of feed.
 */
public interface RSSReaderFactory {
	RSSReader createRSSReader();
}
