/*
 * Reads one page component from the cursor's current row. Its text columns (type, orientation,
 * action type and action variable) are entity-decoded with null as "", its position and size are
 * integers, and its image is a blob.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One tappable or visible element placed on a publication page; images are decoded bytes.
 */
public class PageComponent {
	@SuppressWarnings("unused")
	private final String TAG = "PageComponent";

	private int id;
	private String type;
	private String orientation;
	private String actionType;
	private String actionVar;
	private int x;
	private int y;
	private int width;
	private int height;
	private byte[] image;

	public PageComponent(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		orientation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("orientation")));
		actionType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action_type")));
		actionVar = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action_var")));
		// x, y, width and height are taken as stored, with no scaling or range check, so they keep
		// whatever units the feed uses.
		x = c.getInt(c.getColumnIndex("x"));
		y = c.getInt(c.getColumnIndex("y"));
		width = c.getInt(c.getColumnIndex("width"));
		height = c.getInt(c.getColumnIndex("height"));
		// The image skips escapeEdgeHTML, so getImage has no "" fallback, unlike the text getters.
		image = c.getBlob(c.getColumnIndex("image"));
	}

	public int getId() { return id; }
	public String getType() { return type; }
	public String getOrientation() { return orientation; }
	public String getActionType() { return actionType; }
	public String getActionVar() { return actionVar; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public byte[] getImage() { return image; }
}
