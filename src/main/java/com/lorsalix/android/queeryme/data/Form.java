/*
 * Reads one form from the cursor's current row, decoding entities in its text columns so that null
 * becomes "". Type, confirmation and link text always come from the base row and are never taken
 * from the translation.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One form. A translation overrides title and instructions.
 */
public class Form {
	@SuppressWarnings("unused")
	private final String TAG = "Form";

	private int id;
	private String title;
	private String type;
	private String instructions;
	private String confirmation;
	private String linkToText;
	private boolean requiresLogin;

	public Form(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		instructions = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("instructions")));
		confirmation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("confirmation")));
		linkToText = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link_to_text")));
		// The login column is read as text here, unlike Coupon's integer flag, so only the exact
		// string "1" sets requiresLogin; " 1" or "true" does not.
		requiresLogin = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("login"))).equals("1");

		// This runs after the base read, so a translated value replaces the base one even when it
		// is empty.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			instructions = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("instructions")));
		}
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getType() { return type; }
	public String getInstructions() { return instructions; }
	public String getConfirmation() { return confirmation; }
	public String getLinkToText() { return linkToText; }
	public boolean requiresLogin() { return requiresLogin; }
}
