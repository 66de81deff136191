/*
 * Builds a hotel entry from the current row of a cursor. An optional translation row can replace
 * the description. The name is not stored in the row; it is fetched on first request from the
 * business with the same businessID through DataVault and then kept.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Hotel {
	private final String TAG = "Hotel";

	private int id;
	private int businessID;
	private String name = null;
	private String description;
	private String bookingURL;
	private String logo;
	private boolean hasLogo;
	private String image;
	private boolean hasImage;	
	
	/**
	 * Both cursors must be positioned on their rows; xlate may be null.
	 */
	public Hotel(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("hotel_id"));
		businessID = c.getInt(c.getColumnIndex("business_id"));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
		bookingURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("booking_url")));
		logo = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("logo")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
		
		// A null column is treated as no image; only "1" sets the flag.
		if (image!=null&&image.equals("1")) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		
		if (logo!=null&&logo.equals("1")) {
			hasLogo = true;
		} else {
			hasLogo = false;
		}
		
		if (xlate != null) {
			// Only the description is translated; booking URL, logo and image stay from the base
			// row.
			description = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}
	}

	public int getId() { return id; }
	public int getBusinessID() { return businessID; }
	public String getBookingURL() { return bookingURL; }
	public String getDescription() { return description; }
	public String getLogo() { return logo; }
	public boolean hasLogo() { return hasLogo; }
	public String getImage() { return image; }
	public boolean hasImage() { return hasImage; }

	/**
	 * Once a business is found, its name is cached and later changes to the business are not seen.
	 * While none is found, null is returned and the lookup is repeated on each call.
	 */
	public String getName() {
		// The name is looked up lazily from the owning business
		if (name == null) {
			Business b = DataVault.getBusiness(businessID);
			if (b != null) {
				name = b.getName();
			}
		}
		
		return name;
	}
}
