package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One business category offered in a city. icon is a file name such as "Dining.png".
 */
public class BusinessCategory {
	@SuppressWarnings("unused")
	private final String TAG = "BusinessCategory";

	private int id;
	private String name;
	private String icon;

	public BusinessCategory(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		icon = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon")));
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getIcon() { return icon; }
}
