/*
 * Builds an alphabetical business directory for one category, grouping rows under letter headers
 * and sending row taps to a business detail screen. loadItems only signals the "businesses" data
 * set and refreshItems asks DataVault to fetch businesses. refreshComplete, which also runs on
 * every resume, rebuilds the rows from DataVault's list for the category. Each row is a
 * ListItemGeneric that holds its Business and this adapter as link handler, so taps arrive in
 * linkSelected rather than itemSelected. A "map" button swaps in BizMapFragment for the same
 * category and records a map preference.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.BizFragment;
import com.lorsalix.android.queeryme.fragments.BizMapFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.fragments.list_elements.ListItemGeneric;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

public class BizListAdapter extends MetaAdapter implements PrideListAdapter, LinkHandler {
    private final String TAG = "EventListAdapter";
    private Activity main;
    private boolean showPastEvents = false;
    /**
     * Category id used to filter DataVault's businesses and passed to the map screen as "cat".
     */
    private int category = 0;

    public BizListAdapter(Activity main, int category) {
        super(main);
        this.category = category;
        this.main = main;
    }

    @Override
    public boolean showCityBar() {
        return true;
    }

    @Override
    public boolean showOption1() {
        return false;
    }

    @Override
    public boolean showButton(String label) {
        // Only the "map" label gets a button; any other label returns false.
        return label.equals("map");
    }

    @Override
    public void buttonClicked(String label) {
        if (label.equals("map")) {
            // The map preference is recorded on the main activity before the map screen replaces
            // this list.
            MainActivity.TheMainActivity.setPreferMap(true);

            BizMapFragment dialog = new BizMapFragment();

            Bundle args = new Bundle();
            args.putInt("cat", category);
            args.putString("title", getListTitle());
            dialog.setArguments(args);

            android.support.v4.app.FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            // The back-stack entry is named "bizmap", so Back returns to this list.
            fm.beginTransaction()
                    .replace(R.id.content_frame, dialog)
                    .addToBackStack("bizmap")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();


        }
    }

    @Override
    public String getOption1Text() {
        return DataVault.translateString("Show past events") + ":";
    }

    @Override
    public void option1Changed(boolean checked) {
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        // Get object from list
        Object item = getItem(pos);

        if (item instanceof ListElement) {
            ListElement element = (ListElement)item;
            // Each ListElement, header or item, creates its own row given this adapter; recycled
            // views are not reused for element rows.
            view = element.create(this, parent);
        }

        return view;
    }

    @Override
    public void itemSelected(int pos) {
        // We're not doing anything here because we're handling at the row item level
    }
    @Override
    public void linkSelected(Object item) {
        // Receives a row's linkRecord; anything other than a Business is ignored.
        if (item instanceof Business) {
            final Business business = (Business)item;

            FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            BizFragment dialog = new BizFragment();

            Bundle args = new Bundle();
            args.putInt("biz_id", business.getId());
            args.putString("title", business.getName());

            dialog.setArguments(args);

            // The back-stack entry is named per business, e.g. "biz_42" for id 42.
            fm.beginTransaction()
                    .replace(R.id.content_frame, dialog)
                    .addToBackStack("biz_" + business.getId())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier notifier) {
        notifier.dataSetChanged("businesses");
        // False because no fetch is started; the data set is only signalled.
        return false;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier notifier) {
        DataVault.refreshBusinesses(notifier);
    }

    @Override
    public void onResume(DataVault.DataSetNotifier notifier) {
        // A city change in the settings reloads the stored businesses: rebuild the rows from them.
        refreshComplete();
    }

    @Override
    public void refreshComplete() {
        // Create the entries that we're going to display
        clear();
        // A header is added whenever a name's first letter differs from the previous row's, so one
        // header per letter needs the list ordered by name.
        List<Business> entries = DataVault.getBusinessList(category);

        // Seed compared with the first business's letter; only a first name starting with "+"
        // would get no opening header.
        String lastLetter = "+";

        for (Business b : entries) {
            // Upper-cases the first character; an empty name makes substring throw.
            String firstLetter = b.getName().substring(0, 1).toUpperCase();
            int temp = -1;
            try {
                // parseInt succeeds only for a single digit, e.g. "7 Seas" gives 7 and the "0-9"
                // header, while "Acme" throws and leaves temp at -1.
                temp = Integer.parseInt(firstLetter);
            } catch (Exception e) { }

            // Names starting with a digit share one section
            if (temp >= 0) {
                firstLetter = "0-9";
            }

            if (!firstLetter.equals(lastLetter)) {
                // Add a letter header
                ListHeader header = new ListHeader();
                header.headerTitle = firstLetter;
                add(header);

                lastLetter = firstLetter;
            }

            ListItemGeneric item = new ListItemGeneric();
            item.title = b.getName();
            // Details are set only for a non-empty summary; otherwise the item keeps its default.
            if (b.getSummary() != null && b.getSummary().length() > 0) {
                item.details = b.getSummary();
            }
            if (b.hasPhoto()) {
                // The photo URL carries the business id, a width limit of 200 and the application
                // id.
                item.imageURL = "http://www.media-host.example/display/viewimage_business.php?" +
                        "businessID=" + b.getId() +
                        "&maxwidth=200" +
                        "&applicationID=" + Common.APPLICATION_ID;
            }

            // The row keeps its business and this adapter so that a tap reaches linkSelected with
            // that business.
            item.linkRecord = b;
            item.handler = this;

            add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Businesses";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore
    }

    @Override
    public boolean hasHero() {
        return false;
    }

    @Override
    public void loadHero(ImageView heroImage, int nativeWidth, int nativeHeight) {
        // Nothing to do
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier notifier, int totalItems) {
        // False because no paging is done; the whole category is built by refreshComplete.
        return false;
    }
}
