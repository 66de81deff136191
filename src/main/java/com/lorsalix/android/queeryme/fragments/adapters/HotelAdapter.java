/*
 * Builds the detail screen for one hotel from list elements. The hotel is read once in the
 * constructor. loadItems fetches nothing and signals the notifier straight away with the key
 * "sponsor". refreshComplete then adds an optional logo, one HTML block and an optional booking
 * link.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Hotel;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListImage;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;

public class HotelAdapter extends MetaAdapter {

    private final String TAG = "HotelAdapter";

    private Activity main;
    private Hotel hotel;

    public HotelAdapter(Activity a, int hotelID) {
        super(a);
        main = a;

        // Held for the adapter's lifetime. refreshComplete reads it with no null check, so hotelID
        // must resolve.
        hotel = DataVault.getHotel(hotelID);
    }

    /**
     * Items that are not ListElements return convertView unchanged. convertView is never reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        if (o instanceof ListElement) {
            ListElement le = (ListElement) o;
            convertView = le.create(this, parent);
        }
        return convertView;
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier nf) {
        nf.dataSetChanged("sponsor");
        return false;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier nf) {
    }

    @Override
    public void refreshComplete() {
        clear();
        
        // The logo row is added only when the hotel reports a logo. Its URL is built from the
        // hotel id with a maximum width of 200.
        if ( hotel.hasLogo()) {
            ListImage li = new ListImage();
            li.imageURL = "http://www.pictures.example/display/viewimage_hotel_logo.php?id=" + hotel.getId() + "&maxwidth=200";
            add(li);
        }

        ListHTML lh = new ListHTML();
        // The name is wrapped in an h2 heading, so a single HTML row carries both the name and the
        // description.
        lh.text = "<h2>"+hotel.getName() + "</h2>";
        // An empty description and the literal text "null" both leave only the heading.
        if ( hotel.getDescription().length() > 0 && !hotel.getDescription().equals("null")) {
            lh.text = lh.text + hotel.getDescription();
        }
        add(lh);
        // The booking link is added only for a non-empty URL.
        if (hotel.getBookingURL().length() > 0) {
            ListWebsite lw = new ListWebsite();
            lw.url = hotel.getBookingURL();
            lw.text = DataVault.translateString("Book This Hotel");

            add(lw);
        }
        notifyDataSetChanged();
    }

    public boolean isRefreshable() { return false; }

    public void itemSelected(int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
