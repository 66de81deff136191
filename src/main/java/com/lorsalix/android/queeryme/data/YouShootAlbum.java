package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One album of user-submitted photos. count is the number of photos in it. There is no
 * translation table, so xlate (always null from DataVault) is not read.
 */
public class YouShootAlbum {
	@SuppressWarnings("unused")
	private final String TAG = "YouShootAlbum";

	private int id;
	private String name;
	private String summary;
	private int count;

	public YouShootAlbum(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		count = c.getInt(c.getColumnIndex("count"));
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getSummary() { return summary; }
	public int getCount() { return count; }
}
