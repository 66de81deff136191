/*
 * Pages between event detail screens in a ViewPager. The arguments give the starting "event_id"
 * and an optional "event_list" of ids; without a list, the pager holds only the starting event.
 * onCreateView opens the page whose id matches the start, and each page change sets the action bar
 * title from the adapter. The first resume on a device shows a swipe hint once, remembered through
 * a preference key.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.EventSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * A "paged" display for showing details on a given event
 * 
 *
 */
public class EventFragment extends MetaFragment implements ViewPager.OnPageChangeListener {
	private EventSlideAdapter adapter;
	private ViewPager mPager;
	private int startID = 0;
	private int[] eventList;

  public EventFragment() {}
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Arguments are required; the fragment reads them without a null check.
    	startID = getArguments().getInt("event_id");
    	if (getArguments().containsKey("event_list")) {
    		eventList = getArguments().getIntArray("event_list");
    	} else {
    		eventList = new int[1];
    		eventList[0] = startID;
    	}
    	    	
    	// The child fragment manager keeps the page fragments nested inside this fragment.
    	adapter = new EventSlideAdapter(eventList, getChildFragmentManager());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {        
	    ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_paged, container, false);
	    
	    mPager = (ViewPager)v.findViewById(R.id.pager);
	    mPager.setAdapter(adapter);	    
	    mPager.setOnPageChangeListener(this);
	    
	    // find the starting ID
	    int start = 0;
        // Linear search for the starting id. For the list {4, 9, 15} and startID 9, start becomes
        // 1; an id not in the list leaves the first page selected.
        for (int i=0;i<eventList.length;i++) {
        	if (eventList[i]==startID) {
        		start = i;
        		break;
        	}
        }
        
        mPager.setCurrentItem(start);

	    return v;
    }
    
	
    @Override
    public void onResume() {
        super.onResume();
        track("Event Page");        
        
        // quick and dirty hint to let users know they can swipe between pages
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);		
  		// Only the key's presence matters; the stored 1 is never read here.
  		if (!prefs.contains("swipe_hint")) {
  			Utils.showOKDialog(MainActivity.TheMainActivity, 
  					"Hint", "You can swipe left and right to flip through additional information in this view.", null);
  			
  			SharedPreferences.Editor editor = prefs.edit();
  			editor.putInt("swipe_hint", 1);
  	    	editor.commit();
  		}
    }
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// The title comes from the adapter for the newly selected position.
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));		
	}
	
}
