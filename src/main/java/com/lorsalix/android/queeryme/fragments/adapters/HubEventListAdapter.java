/*
 * Lists a hub's events under date headers and lets the user open events that link to another app.
 * loadItems reports cached hub events or starts a fetch keyed by the hub id, and refreshComplete
 * rebuilds the rows from DataVault's cached list. getView renders each event with its date range
 * and optional photo, plus a tinted disclosure arrow when the event has an app link. The option1
 * switch toggles whether past events are included, and each toggle rebuilds the rows from cached
 * data without a new fetch.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Event;
import com.lorsalix.android.queeryme.fragments.ListFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.Iterator;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*
 * An adapter listing a hub's events.
 * Events that are from other apps can be selected
 * to navigate into those apps events.
 */

public class HubEventListAdapter extends MetaAdapter implements PrideListAdapter {
	private final String TAG = "HubEventListAdapter";
	private Activity main;
	private int hubID = 0;
	/**
	 * Set from the constructor and by option1Changed; read only when the rows are rebuilt.
	 */
	private boolean showPastEvents = false;
	
	public HubEventListAdapter(Activity act,int hub_id, boolean show_past_events) {
		super(act);
		hubID = hub_id;
		showPastEvents = show_past_events;
		main = act;
	}
	
	@Override
	public boolean showCityBar() {
		return false;
	}
	
	@Override
	public boolean showOption1() {
		return true;
	}
	
	@Override
	public String getOption1Text() {
		// The label is the translated phrase followed by a colon.
		return DataVault.translateString("Show past events") + ":";
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof ListElement) {
			ListElement le = (ListElement)o;
			view = le.create(this,parent);
		} else if(o instanceof Event) {
			Event e = (Event)o;
			view = 	LayoutInflater.from(getContext())
				.inflate(R.layout.list_item_hub_event,parent,false);
			TextView tv = (TextView)view.findViewById(R.id.title);
			tv.setText(e.getTitle());
			String s;
			DateTimeFormatter sdf = DateTimeFormat.forPattern("MMMM d");
			// A multi-day event shows a range such as March 3 thru March 5, with thru translated;
			// a same-day event shows only March 3.
			if(e.getStartDate().getDayOfYear() != e.getEndDate().getDayOfYear()) {
				s = sdf.print(e.getStartDate()) + " " + 
						DataVault.translateString("thru") + " " + 
						sdf.print(e.getEndDate());
			} else {
				s = sdf.print(e.getStartDate());
			}
			tv = (TextView) view.findViewById(R.id.date);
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
			ImageView disclosure = (ImageView)view.findViewById(R.id.nav_disclosure);
			// The arrow appears only for events with a nonzero app link, which are the same events
			// itemSelected opens.
			if(e.getAppLink() != 0) {
				disclosure.setVisibility(View.VISIBLE);				
				// Reads the color attribute from the listDisclosure style, falling back to black
				// when it is absent; the TypedArray is recycled right after the single read.
				int[] attrs = new int[] { android.R.attr.color };
				TypedArray ta = 
						main.obtainStyledAttributes(
								R.style.listDisclosure, 
								attrs );
				int color = ta.getColor(0,Color.BLACK);
				ta.recycle();
				// SRC_ATOP tints only the drawn pixels of the arrow; a view with no drawable is
				// left untinted.
				Drawable d = disclosure.getDrawable();
				if(d != null) 
					d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);				
			} else {
				disclosure.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void itemSelected(int position) {
		Object o = getItem(position);
		if(o instanceof Event) {
			Event e = (Event)o;
			// Events without an app link do nothing when tapped.
			if(e.getAppLink() != 0) {			
				ListFragment fragment = new ListFragment();
		        Bundle args = new Bundle();
		        args.putString("title",e.getTitle());
		        args.putString("type", "hubevent");
				args.putInt("event_id",e.getId());
				
		        fragment.setArguments(args);
		        
		        FragmentManager fm = 
		        		MainActivity.TheMainActivity.getSupportFragmentManager();
		        android.support.v4.app.FragmentTransaction trans = 
		        		fm.beginTransaction();
		        trans.replace(R.id.content_frame, fragment);
		        // The back stack entry is named per event, for example hub_event42 for event id
		        // 42.
		        trans.addToBackStack("hub_event"+e.getId());
		        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        trans.commit();		        		
			}
		}
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		boolean result;
		// Returns true only when a fetch is started; cached hub events are reported at once under
		// the hub_events key, and false is returned.
		if(DataVault.hasHubEvents(hubID)) {
			fragment.dataSetChanged("hub_events");
			result = false;
		} else {
			DataVault.refreshHubEvents(fragment, hubID);
			result = true;
		}		
		return result;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshHubEvents(fragment, hubID);
	}

	@Override
	public void refreshComplete() {
		clear();
		// Starting at -1, which no day of year equals, makes the first event always get a header;
		// later headers appear only where the start day differs from the previous event's.
		int lastDay = -1;
		// The second argument is the negation of showPastEvents, so it is true while past events
		// are hidden.
		List<Event> l = DataVault.getHubEventList(hubID,!showPastEvents);
	    for(Event e : l) {
	    	if(e.getStartDate().getDayOfYear() != lastDay) {
	    		// add a header
	    		ListHeader lh = new ListHeader();
		        DateTimeFormatter sdf = DateTimeFormat.forPattern("EEE MMM d, yyyy");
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
	public String getListTitle() {
		return "Events";
	}

	@Override
	public boolean expandList(DataVault.DataSetNotifier fragment, int num_to_expand) {
		return false;
	}

	@Override
	public boolean hasHero() {
		return false;
	}

	@Override
	public void loadHero(ImageView iv, int width_dp, int height_dp) {
	}
	
	@Override
	public void option1Changed(boolean selected) {
		// Rebuilds the rows straight from the cached list instead of fetching, so the switch takes
		// effect at once.
		showPastEvents = selected;
		this.refreshComplete();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
