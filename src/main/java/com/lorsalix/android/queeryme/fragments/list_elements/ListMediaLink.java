package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * Media (trailer) link row; a tap opens url.
 */
public class ListMediaLink extends ListWebsite
{
	private static final String TAG = "ListMediaLink";
}
