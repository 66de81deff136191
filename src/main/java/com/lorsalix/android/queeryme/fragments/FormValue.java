/*
 * Holds one form element's answer, tagged by type: "int" for an integer, "image" for a bitmap, or
 * the caller's type string for text. Each constructor sets only the matching field.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.Bitmap;

public class FormValue {
	public int elementID = -1;
	public String type = "int";
	public int responseInteger;
	public String responseText;
	public String profileName;
	public Bitmap responseImage;
	
	public FormValue(int id, int integer) {
		elementID = id;
		responseInteger = integer;
		this.type = "int";
	}

	public FormValue(int id, Bitmap image) {
		elementID = id;
		responseImage = image;
		this.type = "image";
	}
	
	/**
	 * The type string is stored exactly as given.
	 */
	public FormValue(int id, String text, String type_string) {
		elementID = id;
		responseText = text;
		this.type = type_string;
	}

}
