package com.lorsalix.android.queeryme.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list adapter in sections: each section is an optional header row followed by its rows.
 * Subclasses describe sections and rows; list positions are worked out here. A tap on a row
 * calls onRowItemClick; a tap on a header does nothing.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private static final String TAG = "SectionAdapter";
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract Object getRowItem(int section, int row);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public boolean hasSectionHeaderView(int section) {
		return false;
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
	}

	/**
	 * The section and row at a list position; row is -1 for a section header.
	 */
	private int[] locate(int position) {
		for (int section = 0; section < numberOfSections(); section++) {
			if (hasSectionHeaderView(section)) {
				if (position == 0) {
					return new int[] { section, -1 };
				}
				position--;
			}
			int rows = numberOfRows(section);
			if (position < rows) {
				return new int[] { section, position };
			}
			position -= rows;
		}
		throw new IndexOutOfBoundsException("No row at list position " + position);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < numberOfSections(); section++) {
			count += numberOfRows(section);
			if (hasSectionHeaderView(section)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getRowItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return getSectionHeaderView(at[0], convertView, parent);
		}
		return getRowView(at[0], at[1], convertView, parent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int[] at = locate(position);
		if (at[1] >= 0) {
			onRowItemClick(parent, view, at[0], at[1], id);
		}
	}
}
