/*
 * Holds one menu entry read from the current row of a cursor. An optional translation row can
 * replace its name and summary, and an empty instance can also be made with zeroed numbers.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class SmartMenuItem {
	private int id;
	private String name;
	private String summary;
	private String icon;
	private String type;
	private String var1;
	private String var2;
	private String var3;
	private int displayOrder;
	private int hubID;

	/**
	 * Sets the ints to 0 and leaves every string null.
	 */
	public SmartMenuItem () {
		id = 0;
		displayOrder = 0;
		hubID = 0;
	}
	
	/**
	 * Both cursors must sit on their rows; xlate may be null.
	 */
	public SmartMenuItem(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		icon = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon")));
		hubID = c.getInt(c.getColumnIndex("hub_id"));
		var1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var1")));
		var2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var2")));
		var3 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var3")));
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
		
		// Only name and summary are translated; type, icon and the var fields always come from the
		// base row.
		if (xlate != null) {
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
		
	}
	
	public int getId() { return id; }
	public String getName() { return name; }
	public String getSummary() { return summary; }
	public int getDisplayOrder() { return displayOrder; }
	public String getIcon() { return icon; }
	public String getType() { return type; }
	public String getVar1() { return var1; }
	public String getVar2() { return var2; }
	public String getVar3() { return var3; }
	public int getHubID() { return hubID; }
}
