package com.lorsalix.android.queeryme.db;

/**
 * One giveaway row of GiveawayListAdapter. status 0 shows the blue light, anything else green.
 * image "" or "null" means no image; productID picks the image.
 */
public class GiveawayListItem {
	public int id;
	public String title;
	public String time;
	public String summary;
	public int status;
	public String image;
	public String productID;
}
