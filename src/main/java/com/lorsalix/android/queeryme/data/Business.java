/*
 * Reads one business from the cursor's current row, keyed by the column id rather than _id, and
 * decodes entities in every text column. Latitude and longitude come straight from the cursor as
 * doubles, and the photo flag is true only when that column holds exactly "1". getFullLocation
 * joins the address parts into one line for a map query.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One business row. Text getters never return null; empty fields are "".
 */
public class Business {
	@SuppressWarnings("unused")
	private final String TAG = "Business";

	private int id;
	private String name;
	private String summary;
	private String address1;
	private String address2;
	private String city;
	private String region;
	private String zip;
	private String phone;
	private String email;
	private String website;
	private String description;
	private double latitude;
	private double longitude;
	private boolean hasPhoto;

	public Business(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		address1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address1")));
		address2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address2")));
		city = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("city")));
		region = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("region")));
		zip = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("zip")));
		phone = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("phone")));
		email = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("email")));
		// The website getter reads the url column.
		website = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("url")));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
		latitude = c.getDouble(c.getColumnIndex("latitude"));
		longitude = c.getDouble(c.getColumnIndex("longitude"));
		// Any other text, such as "0", "true" or an empty column, leaves hasPhoto false.
		hasPhoto = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo"))).equals("1");
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getSummary() { return summary; }
	public String getAddress1() { return address1; }
	public String getAddress2() { return address2; }
	public String getCity() { return city; }
	public String getRegion() { return region; }
	public String getZip() { return zip; }
	public String getPhone() { return phone; }
	public String getEmail() { return email; }
	public String getWebsite() { return website; }
	public String getDescription() { return description; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public boolean hasPhoto() { return hasPhoto; }

	/**
	 * The address on one line for a map search, e.g. "12 Main St Riverton VT 05401". Empty and
	 * "null" parts are left out.
	 */
	public String getFullLocation() {
		String s = "";
		// No part is null here because escapeEdgeHTML returns "" for null, so length() cannot
		// fail; the literal text "null" is skipped as well.
		for (String part : new String[]{address1, address2, city, region, zip}) {
			if (part.length() > 0 && !part.equals("null")) {
				// A space goes only between kept parts: with address2 "null" and region empty, the
				// parts "1 Elm Rd", "Springfield" and "05401" give "1 Elm Rd Springfield 05401",
				// with no double spaces.
				s += (s.length() > 0 ? " " : "") + part;
			}
		}
		return s;
	}
}
