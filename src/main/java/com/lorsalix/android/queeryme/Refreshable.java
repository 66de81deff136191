package com.lorsalix.android.queeryme;

/**
 * A list whose contents can be read again.
 */
public interface Refreshable {
	void refresh();
}
