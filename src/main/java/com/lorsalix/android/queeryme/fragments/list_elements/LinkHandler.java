package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * Receives the record of a tapped link row.
 */
public interface LinkHandler
{
	void linkSelected(Object linkRecord);
}
