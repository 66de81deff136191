/*
 * Reads a city's id, decoded name and coordinates from the cursor's current row.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One city row. The no-argument city is the "All Cities" choice, with id 0.
 */
public class City {
	@SuppressWarnings("unused")
	private final String TAG = "City";

	private int id;
	private String name;
	private double latitude;
	private double longitude;

	/**
	 * Latitude and longitude are left at 0, which is not a real city's position, and the name is
	 * fixed text that is neither decoded nor translated.
	 */
	public City() {
		id = 0;
		name = "All Cities";
		latitude = 0;
		longitude = 0;
	}

	public City(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		latitude = c.getDouble(c.getColumnIndex("latitude"));
		longitude = c.getDouble(c.getColumnIndex("longitude"));
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
}
