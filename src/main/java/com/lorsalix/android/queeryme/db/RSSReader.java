package com.lorsalix.android.queeryme.db;

import com.lorsalix.android.queeryme.LoadingProgressCallback;

/**
 * A feed load that can be run and told where to report its progress.
 */
public interface RSSReader extends Runnable {
	void reset();
	void setFilter(String filter);
	void setOnProgress(LoadingProgressCallback callback);
	void setStartElements(int start);
}
