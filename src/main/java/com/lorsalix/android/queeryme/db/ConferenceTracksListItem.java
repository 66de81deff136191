/*
 * Holds one conference track's id and display name as ConferenceTracksListAdapter shows them.
 */
package com.lorsalix.android.queeryme.db;

/**
 * One conference track row.
 */
public class ConferenceTracksListItem {
	public int id;
	public String name;

	public ConferenceTracksListItem(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
