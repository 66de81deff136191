/*
 * Builds a detail list for one event: a title block, an optional website link, then the events of
 * the app that event links to, grouped under date headers. The event is fetched from DataVault
 * once in the constructor, and its app link keys every later load. loadItems either reports cached
 * linked events or starts a fetch, and refreshComplete rebuilds all rows from DataVault's cached
 * list. getView renders element rows and event rows, and itemSelected opens a swipeable
 * EventFragment over every event row.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Event;
import com.lorsalix.android.queeryme.fragments.EventFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*
 * Shows an event's details followed by the events
 * of the app that the event links to.
 */

public class HubEventAdapter extends MetaAdapter {
	private final String TAG = "HubEventAdapter";
	private Activity main;
	/**
	 * Looked up once by id when the adapter is created; its app link selects which events are
	 * loaded and listed below it.
	 */
	private Event event;
	
	public HubEventAdapter(Activity act,int event_id) {
		super(act);
		main = act;
		event = DataVault.getEvent(event_id);
	}

	/**
	 * Element rows build their own view; event rows inflate a new item layout on each call, and
	 * any other item returns the passed view unchanged.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof ListElement) {
			ListElement le = (ListElement)o;
			view = le.create(this,parent);
		} else if(o instanceof Event) {
			Event e = (Event)o;
			view = 	LayoutInflater.from(getContext())
				.inflate(R.layout.list_item_event,parent,false);
			TextView tv = (TextView)view.findViewById(R.id.title);
			tv.setText(e.getTitle());
			// Times print as hour and minutes with AM/PM, for example 7:30 PM - 9:00 PM.
			DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a");
			String s = sdf.print(e.getStartDate()) + " - " + 
					sdf.print(e.getEndDate());
			tv = (TextView) view.findViewById(R.id.time);
			tv.setText(s);
			tv = (TextView) view.findViewById(R.id.description);
			tv.setText(e.getSynopsis());
			ImageView iv = (ImageView)view.findViewById(R.id.icon);
			if(e.hasPhoto()) {
				iv.setVisibility(View.VISIBLE);
				// The logo is set first, then ImageDownloader fetches the event photo at a 200
				// maximum width into the same ImageView.
				iv.setImageDrawable(
						main.getResources().
						getDrawable(
							R.drawable.logo));
				String url = "http://www.listings.example/display/" +
							"viewimage_event.php" + 
							"?id=" + e.getId()+"&maxwidth=200";
				ImageDownloader id = new ImageDownloader(main,iv,true);
				id.execute(url);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		boolean result;
		if(DataVault.hasEvents(event.getAppLink())) {
			fragment.dataSetChanged("hub_events");
			result = false;
		} else {
			DataVault.refreshOtherAppEvents(fragment,event.getAppLink());
			result = true;
		}		
		return result;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		Log.e(TAG,"Refreshing event details...");
		// Always fetches again, even when the linked events are already cached.
		DataVault.refreshOtherAppEvents(fragment,event.getAppLink());
	}

	@Override
	public void refreshComplete() {
		// Rows are rebuilt from scratch, so the order of the add calls below is the display order:
		// title block, optional website link, then headers and events.
		clear();
		String s;
		ListTitle tb = new ListTitle();
		tb.title = event.getTitle();
		DateTimeFormatter sdf = DateTimeFormat.forPattern("MMMM d");
		// A multi-day event gets a range such as March 3 thru March 5, with thru translated; a
		// same-day event shows only March 3. Only the day of year is compared.
		if(event.getStartDate().getDayOfYear() != event.getEndDate().getDayOfYear()) {
			s = sdf.print(event.getStartDate()) + " " + 
					DataVault.translateString("thru") + " " + 
					sdf.print(event.getEndDate());
		} else {
			s = sdf.print(event.getStartDate());
		}
		tb.subtitle = s;
		tb.desc = event.getSynopsis();
		if(event.hasPhoto()) {
			tb.imageURL = "http://www.listings.example/display/viewimage_event.php" + 
						"?id=" + event.getId();
		
		} else {
			tb.imageURL = null;
		}
		add(tb);
		// The website row is added only for a non-null, non-empty event URL.
		if(event.getEventURL() != null && event.getEventURL().length() > 0) {
			ListWebsite lw = new ListWebsite();
			lw.url = event.getEventURL();
			lw.text = DataVault.translateString("Visit Website");
			add(lw);
		}
		// Starting at -1, which no day of year (1 to 366) equals, makes the first event always get
		// a header. For example, start days 40, 40, 41 give header, event, event, header, event; a
		// day that reappears after another day gets a second header.
		int lastDay = -1;
		List<Event> l = DataVault.getEventList(true,event.getAppLink());
	    for(Event e : l) {
	    	if(e.getStartDate().getDayOfYear() != lastDay) {
	    		// add a header
	    		ListHeader lh = new ListHeader();
				sdf = DateTimeFormat.forPattern("EEE MMM d, yyyy");
				String thisDate = sdf.print(e.getStartDate());
				
		        lh.headerTitle = thisDate;
		        add(lh);
		        lastDay = e.getStartDate().getDayOfYear();
	    	}
	    	add(e);
	    }
	    notifyDataSetChanged();
	}

	@Override
	public void itemSelected(int position) {
		Object o = getItem(position);
		Log.e(TAG,"Item selected:" + o.toString());
		// Only event rows react; title, website and header rows are ignored.
		if(o instanceof Event) {
			Event e1 = (Event)o;
			EventFragment fragment = new EventFragment();
			Bundle args = new Bundle();
			args.putString("type", "event");
			args.putInt("event_id", e1.getId());
			args.putString("title", e1.getTitle());
			// Gathers the ids of every event row in display order, skipping the other rows, so the
			// fragment can swipe between them.
			List<Integer> ia = new ArrayList<Integer>();
			int si = 0;
			for(int i=0;i < this.getCount();i++) {
				Object item = getItem(i);
				if(item instanceof Event) {
					ia.add(((Event)item).getId());
				}
			}
			int[] iarr = new int[ia.size()];
			// start_index is the selected event's position in the id array, not its row position.
			// For example, rows title, header, E5, E7, header, E9: choosing E7 gives event_list
			// [5, 7, 9] and start_index 1. If an id repeats, the last match wins.
			for(int i=0;i<iarr.length;i++) {
				iarr[i] = ia.get(i);
				if(iarr[i] == e1.getId()) {
					si = i;
				}
			}
			args.putIntArray("event_list",iarr);
            args.putInt("start_index", si);
            args.putString("hint", "swipe left and right to view more events");
            fragment.setArguments(args);
            FragmentManager fragmentManager = 
    				MainActivity.TheMainActivity.getSupportFragmentManager();
           	android.support.v4.app.FragmentTransaction trans = 
           			fragmentManager.beginTransaction();
           	// Adding to the back stack lets Back return to this list after the content frame is
           	// replaced.
           	trans.replace(R.id.content_frame, fragment)
           			.addToBackStack(null)
           			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                	.commit();			
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	

}
