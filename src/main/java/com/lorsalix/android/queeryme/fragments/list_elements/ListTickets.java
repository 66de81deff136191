package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * Ticket link row; a tap opens url.
 */
public class ListTickets extends ListWebsite
{
	private static final String TAG = "ListTickets";
}
