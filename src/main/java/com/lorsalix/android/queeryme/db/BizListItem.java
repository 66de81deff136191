package com.lorsalix.android.queeryme.db;

/**
 * One business row of BizAdapter. section is set by the adapter.
 */
public class BizListItem {
	public int section = 0;
	public int id;
	public String name;
	public String summary;
	public boolean hasPhoto = false;

	public BizListItem(int id, String name, String summary, String photo) {
		this.id = id;
		this.name = name;
		this.summary = summary;
		// Only the exact string "1" marks a photo.
		if ("1".equals(photo)) {
			this.hasPhoto = true;
		}
	}
}
