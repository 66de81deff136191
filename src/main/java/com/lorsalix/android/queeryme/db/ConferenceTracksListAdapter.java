/*
 * Shows each ConferenceTracksListItem as one row, with the track's name in the title field of the
 * conference_track_list_item layout. A recycled row is reused as it is, and the track ids are
 * carried in the items but never shown.
 */
package com.lorsalix.android.queeryme.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

import java.util.List;

/**
 * Array-backed list of conference tracks, one name per row.
 */
public class ConferenceTracksListAdapter extends ArrayAdapter<ConferenceTracksListItem> {

	private final String TAG = "ConferenceTracksListAdapter";

	public ConferenceTracksListAdapter(Context context, List<ConferenceTracksListItem> items) {
		// Resource id 0 is passed because getView inflates its own row layout instead of one that
		// ArrayAdapter would create.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conference_track_list_item, parent, false);
		}
		TextView titleField = (TextView) convertView.findViewById(R.id.title);
		titleField.setText(getItem(position).name);
		return convertView;
	}
}
