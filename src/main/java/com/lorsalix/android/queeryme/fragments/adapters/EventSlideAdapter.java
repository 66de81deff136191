/*
 * Turns an array of event ids into swipeable pages. Each page with a positive id is a
 * ListSimpleFragment whose arguments name type "event" and that id. getScreenTitle reads the
 * event's title from DataVault for the same position.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Event;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

public class EventSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {

    /**
     * Position i in the pager maps to eventList[i]. The array length is the page count.
     */
    private int[] eventList;

    public EventSlideAdapter(int[] eventIDs, FragmentManager fm) {
        super(fm);
        eventList = eventIDs;
    }

    @Override
    public Fragment getItem(int i) {
        int eid = eventList[i];
        Fragment fragment = null;
        // A non-positive id yields an empty page here and a null title below.
        if (eid <= 0) {
            fragment = new Fragment();
        } else {
            Bundle b = new Bundle();
            b.putString("type", "event");
            b.putInt("event_id", eid);

            fragment = new ListSimpleFragment();
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public String getScreenTitle(int pos) {
        int eid = eventList[pos];
        String title = null;
        if (eid <= 0) return null;
        else {
            // The event is fetched afresh for each title request. Its title is read with no null
            // check, so every positive id must resolve.
            Event e = DataVault.getEvent(eid);
            title = e.getTitle();
        }
        return title;
    }

    @Override
    public int getCount() {
        return eventList.length;
    }
}
