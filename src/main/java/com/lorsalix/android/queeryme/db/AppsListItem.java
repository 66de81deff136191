package com.lorsalix.android.queeryme.db;

/**
 * One row of the other-apps list. androidID is the store package id.
 */
public class AppsListItem {
	public int id;
	public String name;
	public String description;
	public String androidID;

	public AppsListItem(int id, String name, String description, String androidID) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.androidID = androidID;
	}
}
