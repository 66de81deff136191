/*
 * Holds one presenter row. The constructor joins the first and last names with a space into name
 * and sets hasPhoto only when the pic column is exactly "1".
 */
package com.lorsalix.android.queeryme.db;

public class PresenterListItem {
	/**
	 * Stays 0 unless PresenterAdapter assigns the section index while building its list.
	 */
	public int section = 0;
	public int id;
	public String name;
	public String firstname;
	public String lastname;
	public String title;
	public String affiliation;
	public boolean hasPhoto = false;
	
	public PresenterListItem(){
	}

	public PresenterListItem(int id, String firstname, String lastname, String title, String affiliation, String pic) {
		this.id = id;
		this.name = firstname + " " + lastname;
		this.firstname = firstname;
		this.lastname = lastname;
		
		this.title = title;
		this.affiliation = affiliation;
		if ("1".equals(pic)) {
			this.hasPhoto = true;
		}
	}
}
