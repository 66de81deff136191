/*
 * Renders a single point in time as separate date and time lines. It reuses the begin/end layout
 * but relabels its two slots as Date and Time. Tapping the date-time line opens a calendar entry
 * that starts at timestamp and lasts length minutes. timestamp must be non-null for both create
 * and onClick.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ListDateTime implements ListElement, View.OnClickListener
{
	public DateTime timestamp;
	public String title;
	public String desc;
	/**
	 * Duration added to timestamp to derive the event end in onClick; it is never shown in the row
	 * itself.
	 */
	public int length = 60; // minutes

	public void select()
	{
	}

	@Override
	public View create(MetaAdapter adapter, ViewGroup container)
	{
		LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
		View convertView = inflater.inflate(R.layout.list_item_date_time, container,
				false);

		DateTimeFormatter fmt;
		TextView tv;
		RelativeLayout rl;

		// The upper "begins" slot gets the long date (full month name, day, year) and the lower
		// "ends" slot gets only the clock time, both from the same timestamp.
		fmt = DateTimeFormat.forPattern("MMMM d, yyyy");
		tv = (TextView)convertView.findViewById(R.id.begins);
		tv.setText(fmt.print(this.timestamp));
		tv = (TextView)convertView.findViewById(R.id.begins_label);
		tv.setText(DataVault.translateString("Date")+":");

		fmt = DateTimeFormat.forPattern("h:mm a");
		tv = (TextView)convertView.findViewById(R.id.ends);
		tv.setText(fmt.print(this.timestamp));
		tv = (TextView)convertView.findViewById(R.id.ends_label);
		tv.setText(DataVault.translateString("Time") + ":");

		rl = (RelativeLayout) convertView.findViewById(R.id.datetime_line);
		if (rl!=null)
		{
			rl.setClickable(true);
			rl.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// The end time is derived rather than stored: with the default length of 60, a timestamp
		// of 9:30 AM gives an end of 10:30 AM, and a length of 0 makes the end equal the start.
		UIUtils.launchCalendar(MainActivity.TheMainActivity,this.title,
				this.desc, this.timestamp.toDate(),
				this.timestamp.plusMinutes(this.length).toDate());
	}
}
