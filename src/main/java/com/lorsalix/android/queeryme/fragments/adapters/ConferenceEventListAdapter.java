/*
 * Lists conference sessions grouped under a header for each start day, optionally filtered by
 * category or track and optionally including past sessions. loadItems fetches conference data only
 * when nothing is cached. refreshComplete builds the rows from DataVault, checking the category
 * first, then the track, then falling back to all sessions. The option switch sets whether past
 * sessions are shown and rebuilds the rows at once from stored data. Tapping a session opens an
 * EventFragment that carries the ids of every listed session in display order.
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

public class ConferenceEventListAdapter extends MetaAdapter implements PrideListAdapter {

    private final String TAG = "ConferenceEventListAdapter";
    private Activity main;
    /**
     * DataVault receives the negation of this flag in refreshComplete.
     */
    private boolean showPastEvents = false;
    /**
     * A non-zero category takes precedence over the track; when both are 0 all sessions are
     * listed.
     */
    private int category = 0;
    private int track = 0;

    public ConferenceEventListAdapter(Activity main, int category, int track, boolean showPastEvents) {
        super(main);
        this.showPastEvents = showPastEvents;
        this.category = category;
        this.track = track;
        this.main = main;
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
        return DataVault.translateString("Show past events") + ":";
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // Get object from list
        final Object item = getItem(pos);

        if (item instanceof Event) {
            Event event = (Event)item;
            // A new view is inflated per row because sessions and headers use different layouts.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_event, parent, false);


            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(event.getTitle());

            // "h:mm a" renders e.g. a 14:30 start and a 15:45 end as "2:30 PM - 3:45 PM" in an
            // English locale.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");

            String time = fmt.print(event.getStartDate()) +
                    " - " +
                    fmt.print(event.getEndDate());

            TextView timeView = (TextView) view.findViewById(R.id.time);
            timeView.setText(time);

            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(event.getSynopsis());


            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // Sessions with a photo show the logo as a placeholder and pass a URL with the event
            // id and width 200 to ImageDownloader; the rest hide the icon.
            if (event.hasPhoto()) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
                String imageUrl = "http://www.media-host.example/display/viewimage_event.php?" +
                        "id=" + event.getId() +
                        "&maxwidth=200";
                new ImageDownloader(main, icon, true).execute(imageUrl);
            } else {
                icon.setVisibility(View.GONE);
            }
        } else if (item instanceof ListHeader) {
            ListHeader listHeader = (ListHeader) item;
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);

            TextView category = (TextView) view.findViewById(R.id.category);

            // The header text is set only if the layout has a category view.
            if (category != null) category.setText(listHeader.headerTitle);
        }

        return view;
    }

    @Override
    public void itemSelected(int pos) {
        Object item = getItem(pos);

        if (item instanceof Event) {
            final Event event = (Event)item;
            final Bundle args = new Bundle();
            args.putString("type", "event");
            args.putInt("event_id", event.getId());
            args.putString("title", event.getTitle());

            // Collect the ids of all listed events for swiping
            List<Integer> list = new ArrayList<Integer>();
            // Collects the ids of Event rows only, skipping headers, in display order, e.g. rows
            // [header, A(5), B(9), header, C(3)] give [5, 9, 3].
            for (int i = 0; i < getCount(); i++) {
                item = getItem(i);

                if (item instanceof Event) {
                    list.add(((Event)item).getId());
                }
            }

            // Copied into an int array because Bundle.putIntArray takes primitive ints.
            int[] idList = new int[list.size()];
            for (int i = 0; i < idList.length; i++) {
                idList[i] = list.get(i);
            }

            args.putIntArray("event_list", idList);
            args.putInt("event_id", event.getId());

            args.putString("hint", "swipe left and right to view more events");
            EventFragment fragment = new EventFragment();
            fragment.setArguments(args);
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            // addToBackStack(null) lets Back return to this list.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier notifier) {
        boolean refreshing = false;
        // Conference data is fetched only when no sessions are cached; otherwise the
        // "conference_events" data set is just signalled. Returns true only when a fetch was
        // started.
        if (DataVault.getConferenceEvents(false).isEmpty()) {
            // Returns true so the caller knows the rows will come through the notifier.
            DataVault.refreshConferences(notifier);
            refreshing = true;
        } else {
            notifier.dataSetChanged("conference_events");
        }
        return refreshing;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier notifier) {
        // Refresh at the Conference level
        DataVault.refreshConferences(notifier);
    }

    @Override
    public void refreshComplete() {
        // Create the entries that we're going to display
        clear();

        // -1 is never a day of year, which runs from 1 to 366, so the first session always opens a
        // header.
        int lastDay = -1;

        List<Event> entries = null;
        // The category is checked first and the track only when the category is 0.
        if (category != 0) {
            entries = DataVault.getConferenceEventsByCategory(category, !showPastEvents);
        } else if (track != 0) {
            entries = DataVault.getConferenceEventsByTrack(track, !showPastEvents);
        } else {
            entries = DataVault.getConferenceEvents(!showPastEvents);
        }

        for (Event event : entries) {
            // A header is added whenever the start day-of-year differs from the previous
            // session's, so grouping relies on the entries arriving in start order.
            if (event.getStartDate().getDayOfYear() != lastDay) {
                // Add a date stamp
                ListHeader header = new ListHeader();
                // Produces the weekday, abbreviated month, day and year of the session's start.
                final DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE MMM d, yyyy");
                String thisDate = fmt.print(event.getStartDate());
                header.headerTitle = thisDate;
                add(header);

                lastDay = event.getStartDate().getDayOfYear();
            }
            add(event);
        }

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Events";
    }

    @Override
    public boolean hasHero() {
        return false;
    }

    @Override
    public void loadHero(ImageView heroImage, int nativeWidth, int nativeHeight) {
    }

    @Override
    public void option1Changed(boolean checked) {
        // Rebuilds the rows at once from stored data; no fetch is started.
        showPastEvents = checked;
        refreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier notifier, int totalItems) {
        // False because no paging is done.
        return false;
    }
}
