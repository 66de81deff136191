/*
 * Reads one presenter from the cursor's current row, decoding entities in every text column so
 * that null becomes "". When a translation cursor is given, only its title column replaces the
 * base title; the names and affiliation always come from the base row. This code does not move
 * either cursor.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One conference presenter. A translation overrides the title.
 */
public class ConferencePresenter {
	@SuppressWarnings("unused")
	private final String TAG = "ConferencePresenter";

	private int id;
	private String firstName;
	private String lastName;
	private String title;
	private String affiliation;
	private boolean hasPhoto;

	public ConferencePresenter(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		firstName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("firstname")));
		lastName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("lastname")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		affiliation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("affiliation")));
		// The photo flag column is named fragment_photo; only "1" marks a photo.
		hasPhoto = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo"))).equals("1");

		// The translation is applied last, so its title wins even when it is empty.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
		}
	}

	public int getId() { return id; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getTitle() { return title; }
	public String getAffiliation() { return affiliation; }
	public boolean hasPhoto() { return hasPhoto; }
}
