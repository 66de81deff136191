/*
 * Lists the events of one category, with a date header before each change of start day. loadItems
 * starts a DataVault fetch only when no events are cached for the application, and otherwise
 * signals the notifier at once. refreshComplete then rebuilds the rows from the cached list. The
 * option 1 switch flips whether past events are included and rebuilds from the cache without
 * fetching. Tapping an event opens EventFragment with the ids of every listed event, so the user
 * can swipe between them.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Event;
import com.lorsalix.android.queeryme.fragments.EventFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventListAdapter extends MetaAdapter implements PrideListAdapter {

    private final String TAG = "EventListAdapter";
    private Activity main;
    /**
     * Passed inverted to getEventList, so false asks that list to leave out past events.
     */
    private boolean showPastEvents = false;
    private int category = 0;

    public EventListAdapter(Activity a, int cat, boolean showAll) {
        super(a);

        showPastEvents = showAll;
        category = cat;
        main = a;
    }

    @Override
    public boolean showCityBar() {
        return false;
    }

    @Override
    public boolean showOption1() { return true; }

    @Override
    public String getOption1Text() { return DataVault.translateString("Show past events") + ":"; }

    /**
     * A new row layout is inflated on every call rather than reusing convertView. Event rows show
     * the start and end time, e.g. "9:00 AM - 5:30 PM". Items that are neither events nor headers
     * return convertView unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Object o = getItem(position);
        if (o instanceof Event) {
            Event e = (Event) o;

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_event, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.title);
            tv.setText(e.getTitle());
            DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a");
            String s = sdf.print(e.getStartDate()) + " - " + sdf.print(e.getEndDate());
            tv = (TextView) convertView.findViewById(R.id.time);
            tv.setText(s);
            tv = (TextView) convertView.findViewById(R.id.description);
            tv.setText(e.getSynopsis());
            ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
            if (e.hasPhoto()) {
                imageField.setVisibility(View.VISIBLE);
                // The logo drawable is set first as a placeholder, and the same ImageView is then
                // handed to an asynchronous ImageDownloader with a maximum width of 200.
                imageField.setImageDrawable(this.main.getResources().getDrawable(R.drawable.logo));
                String url = "http://www.pictures.example/display/viewimage_event.php?id=" + e.getId() + "&maxwidth=200";
                ImageDownloader imgD = new ImageDownloader(main, imageField, true);
                imgD.execute(url);
            } else imageField.setVisibility(View.GONE);

            v = convertView;
        } else if (o instanceof ListHeader) {
            ListHeader lh = (ListHeader) o;
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.category);
            if (tv != null)
                tv.setText(lh.headerTitle);

            v = convertView;
        }

        return v;
    }

    /**
     * Header rows are ignored. The id list skips headers, so the items [header, A, B, header, C]
     * give event_list [A, B, C] in list order.
     */
    @Override
    public void itemSelected(int position) {
        Object o = getItem(position);
        if (o instanceof Event) {
            Event e = (Event) o;
            Bundle b = new Bundle();
            b.putString("type", "event");
            b.putInt("event_id", e.getId());
            b.putString("title", e.getTitle());

            List<Integer> ia = new ArrayList<Integer>();

            for (int i = 0; i < getCount(); ++i) {
                Object ob = getItem(i);
                if (ob instanceof Event) {
                    Event e2 = (Event) ob;
                    ia.add(e2.getId());
                }
            }
            int[] iarr = new int[ia.size()];
            for (int i = 0; i < iarr.length; ++i) {
                iarr[i] = ia.get(i);
            }
            b.putIntArray("event_list", iarr);
            b.putInt("event_id", e.getId());
            b.putString("hint", "swipe left and right to view more events");

            EventFragment fragment = new EventFragment();
            fragment.setArguments(b);
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier nf) {
        // Returns true only when a fetch was started. When events are already cached, the notifier
        // fires synchronously with "events" instead.
        boolean toret = false;
        if (!DataVault.hasEvents(Common.APPLICATION_ID)) {
            DataVault.refreshEvents(nf);
            toret = true;
        } else {
            nf.dataSetChanged("events");
        }

        return toret;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier nf) {
        DataVault.refreshEvents(nf);
    }

    @Override
    public void refreshComplete() {
        clear();

        // Starting at -1 gives the first event a header, because getDayOfYear is always at least
        // 1.
        int lastDay = -1;
        List<Event> l = DataVault.getEventList(category, !showPastEvents);
        for (Event e : l) {
            // A header is added whenever the day of year changes from the previous event. Same-day
            // events therefore share one header only when they are adjacent in the order
            // getEventList returns.
            if (e.getStartDate().getDayOfYear() != lastDay) {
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
    public boolean expandList(DataVault.DataSetNotifier nf, int pos) {
        return false;
    }

    @Override
    public boolean hasHero() {
        return false;
    }

    @Override
    public void loadHero(ImageView iv, int width, int height) {
    }

    @Override
    public void option1Changed(boolean show) {
        // The list is rebuilt at once from cached data, and no fetch is made.
        showPastEvents = show;
        refreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
