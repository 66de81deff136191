package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One sub-entry of a menu tab. Only name and var1 are its own; everything else comes from the
 * parent tab. A translation overrides only the name.
 */
public class SmartMenuSubItem {
	@SuppressWarnings("unused")
	private final String TAG = "SmartMenuSubItem";

	private int id;
	private int tabID;
	private String name;
	private String var1;
	private int displayOrder;

	public SmartMenuSubItem(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("subTabID"));
		tabID = c.getInt(c.getColumnIndex("tabID"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		var1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var1")));
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));

		if (xlate != null) {
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
		}
	}

	public int getId() { return id; }
	public int getTabID() { return tabID; }
	public String getName() { return name; }
	public String getVar1() { return var1; }
	public int getDisplayOrder() { return displayOrder; }
}
