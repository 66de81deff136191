package com.lorsalix.android.queeryme;

/**
 * Told of a feed's progress: (-1, 0) while connecting, then the records read out of the total.
 */
public interface LoadingProgressCallback {
	void setProgress(int value, int total, String msg);
}
