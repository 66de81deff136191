/*
 * Reads a blogger's id and name from the cursor's current row, decoding entities in the name and
 * turning a null name into "".
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One blogger row, untranslated.
 */
public class Blogger {
	@SuppressWarnings("unused")
	private final String TAG = "Blogger";

	private int id;
	private String name;

	public Blogger(Cursor c) {
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
	}

	public int getId() { return id; }
	public String getName() { return name; }
}
