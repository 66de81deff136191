package com.lorsalix.android.queeryme.fragments.adapters;

/**
 * A pager adapter that can name the page at a position, for the action bar title.
 */
public interface PrideSlideAdapter {
	public String getScreenTitle(int pos);
}
