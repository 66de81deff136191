/*
 * Renders a list row showing a start and an end date-time, each with a translated label. Tapping
 * the row's date-time line hands the title, description and both times to a calendar launcher. The
 * caller fills the public fields before the adapter calls create. start and end must be non-null,
 * because create formats both and onClick converts both to Date.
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

public class ListBeginEnd implements ListElement, View.OnClickListener
{
	public DateTime start;
	public DateTime end;
	public String title;
	public String desc;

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

		// One formatter serves both slots: abbreviated weekday, abbreviated month, day, four-digit
		// year, then the 12-hour time with an AM/PM marker.
		fmt = DateTimeFormat.forPattern("EEE MMM d, yyyy h:mm a");
		tv = (TextView)convertView.findViewById(R.id.begins);
		tv.setText(fmt.print(this.start));
		tv = (TextView)convertView.findViewById(R.id.begins_label);
		tv.setText(DataVault.translateString("Begins")+":");

		tv = (TextView)convertView.findViewById(R.id.ends);
		tv.setText(fmt.print(this.end));
		tv = (TextView)convertView.findViewById(R.id.ends_label);
		tv.setText(DataVault.translateString("Ends")+":");

		// The click listener is attached only when the layout contains datetime_line; without it
		// the row shows the dates but does nothing on tap.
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
		// The activity comes from the static MainActivity instance, not the clicked view's
		// context, so it must be set whenever a row can be tapped.
		UIUtils.launchCalendar(MainActivity.TheMainActivity,this.title,
				this.desc, this.start.toDate(),this.end.toDate());
	}
}
