/*
 * Lists hotels and opens the detail pager for a tapped hotel. loadItems always starts a DataVault
 * fetch, and refreshComplete refills the rows from DataVault's hotel list in the order it returns.
 * getView inflates a hotel row with a truncated description, an asynchronously loaded logo and a
 * disclosure arrow tinted from a style. itemSelected gathers the ids of every listed hotel, so the
 * detail screen can swipe through them. The option 1 hooks are hidden and do nothing.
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

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Hotel;
import com.lorsalix.android.queeryme.fragments.HotelFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class HotelListAdapter extends MetaAdapter implements PrideListAdapter {

    private final String TAG = "HotelListAdapter";
    private Activity main;
    private int category = 0;

    public HotelListAdapter(Activity a) {
        super(a);
        main = a;
    }

    @Override
    public boolean showCityBar() {
        return false;
    }

    @Override
    public boolean showOption1() { return false; }

    @Override
    public String getOption1Text() { return ""; }

    /**
     * A new layout is inflated on every call, so convertView is never reused. Items that are
     * neither hotels nor headers return convertView unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Object o = getItem(position);
        if (o instanceof Hotel) {
            Hotel h = (Hotel) o;

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_hotel, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.title);
            tv.setText(h.getName());
            tv = (TextView) convertView.findViewById(R.id.description);
            // Descriptions over 128 characters are cut to their first 128 followed by "...". For
            // example, a 200-character description shows as 131 characters.
            if (h.getDescription().length() > 128)
                tv.setText(h.getDescription().substring(0, 128) + "...");
            else
                tv.setText(h.getDescription());
            ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
            if (h.hasLogo()) {
                imageField.setVisibility(View.VISIBLE);
                // The logo drawable is shown as a placeholder, and the same ImageView is passed to
                // the asynchronous ImageDownloader. This request also adds the application id to
                // the URL.
                imageField.setImageDrawable(this.main.getResources().getDrawable(R.drawable.logo));
                String url = "http://www.pictures.example/display/viewimage_hotel_logo.php?id=" + h.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                ImageDownloader imgD = new ImageDownloader(main, imageField, true);
                imgD.execute(url);
            } else imageField.setVisibility(View.GONE);

            // Tint the disclosure arrow with the color from the listDisclosure style
            ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
            // Reads the color attribute from the listDisclosure style, falling back to black when
            // it is absent. The TypedArray is recycled as soon as the value has been read.
            int[] attrs = {android.R.attr.color};
            int colorIndex = 0;
            TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, attrs);
            int color = ta.getColor(colorIndex, Color.BLACK);
            ta.recycle();
            Drawable d = disclosure.getDrawable();
            // The tint is applied only if the arrow view has a drawable. SRC_ATOP recolours its
            // opaque pixels and keeps their shape.
            if ( d != null)
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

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
     * Only hotel rows respond to a tap. hotel_list holds the ids of every hotel row in list order,
     * and hotel_id marks where the pager should start.
     */
    @Override
    public void itemSelected(int position) {
        Object o = getItem(position);
        if (o instanceof Hotel) {
            Hotel h = (Hotel) o;
            Bundle b = new Bundle();
            b.putString("type", "hotel");
            b.putInt("hotel_id", h.getId());
            b.putString("title", h.getName());

            List<Integer> ia = new ArrayList<Integer>();

            for (int i = 0; i < getCount(); ++i) {
                Object ob = getItem(i);
                if (ob instanceof Hotel) {
                    Hotel h2 = (Hotel) ob;
                    ia.add(h2.getId());
                }
            }
            int[] iarr = new int[ia.size()];
            for (int i = 0; i < iarr.length; ++i) {
                iarr[i] = ia.get(i);
            }
            b.putIntArray("hotel_list", iarr);
            b.putString("hint", "swipe left and right to view more hotels");

            HotelFragment fragment = new HotelFragment();
            fragment.setArguments(b);
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier nf) {
        // Unlike the event list, this always fetches even when hotels are already cached. It
        // returns true to report that a fetch was started.
        DataVault.refreshHotels(nf);
        return true;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier nf) {
        DataVault.refreshHotels(nf);
    }

    @Override
    public void refreshComplete() {
        // Only Hotel objects are added here, so the rebuilt list holds no headers.
        clear();

        List<Hotel> l = DataVault.getHotelList();
        for (Hotel h : l) {
            add(h);
        }

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Hotels";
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

    /**
     * option1 is hidden by showOption1, so this method has nothing to do.
     */
    @Override
    public void option1Changed(boolean show) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
