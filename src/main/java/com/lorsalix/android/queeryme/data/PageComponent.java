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
	private int pageID;
	private String type;
	private String orientation;
	private String actionType;
	private String actionVar;
	private int x;
	private int y;
	private int width;
	private int height;
	private int scrollHeight;
	private String graphicType;
	private byte[] image;
	private byte[] tapImage;
	private byte[] popImage;
	private String popImageType;
	private int popX;
	private int popY;
	private String popURL;

	public PageComponent(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		pageID = c.getInt(c.getColumnIndex("page_id"));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		orientation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("orientation")));
		actionType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action_type")));
		actionVar = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action_var")));
		x = c.getInt(c.getColumnIndex("x"));
		y = c.getInt(c.getColumnIndex("y"));
		width = c.getInt(c.getColumnIndex("width"));
		height = c.getInt(c.getColumnIndex("height"));
		scrollHeight = c.getInt(c.getColumnIndex("scroll_height"));
		graphicType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("graphic_type")));
		image = c.getBlob(c.getColumnIndex("image"));
		tapImage = c.getBlob(c.getColumnIndex("tap_image"));
		popImage = c.getBlob(c.getColumnIndex("pop_image"));
		popImageType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pop_image_type")));
		popX = c.getInt(c.getColumnIndex("pop_x"));
		popY = c.getInt(c.getColumnIndex("pop_y"));
		popURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pop_url")));
	}

	public int getId() { return id; }
	public int getPageID() { return pageID; }
	public String getType() { return type; }
	public String getOrientation() { return orientation; }
	public String getActionType() { return actionType; }
	public String getActionVar() { return actionVar; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getScrollHeight() { return scrollHeight; }
	public String getGraphicType() { return graphicType; }
	public byte[] getImage() { return image; }
	public byte[] getTapImage() { return tapImage; }
	public byte[] getPopImage() { return popImage; }
	public String getPopImageType() { return popImageType; }
	public int getPopX() { return popX; }
	public int getPopY() { return popY; }
	public String getPopURL() { return popURL; }
}
