/*
 * Shows GiveawayListItem rows with title, time, summary, a status light, an optional remote image
 * and a tinted disclosure arrow. The constructor keeps a reference to the list given to the
 * ArrayAdapter, so getGiveawayList reports ids in that list's order.
 */
package com.lorsalix.android.queeryme.db;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.List;

public class GiveawayListAdapter extends ArrayAdapter<GiveawayListItem> {
    /**
     * Same list object handed to the ArrayAdapter, so changes made through the adapter show up
     * here too.
     */
    List<GiveawayListItem> myList;
    Context mContext;
    public GiveawayListAdapter(Context context, List<GiveawayListItem> items) {
        super(context, 0, items);
        myList = items;
        mContext = context;
    }

    /**
     * Copies each item's id in list order into a new array; an empty list gives an empty array.
     */
    public int[] getGiveawayList() {
        int[] ia = new int[myList.size()];
        for (int i=0;i<myList.size();i++) {
            ia[i] = myList.get(i).id;
        }
        return ia;
    }
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        
        // Check if an existing view is being reused, otherwise inflate the view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflates only when no recycled view is supplied; every field below is set again, so a
        // reused row shows only the current item.
        if (v == null) {
            v = inflater.inflate(R.layout.giveaway_list_item, parent, false);
        }
        GiveawayListItem item = getItem(position);
        TextView titleField = (TextView)v.findViewById(R.id.title);
        TextView timeField =  (TextView)v.findViewById(R.id.time);
        TextView descField =  (TextView)v.findViewById(R.id.description);
        ImageView imageField = (ImageView)v.findViewById(R.id.icon);
        ImageView stoplight = (ImageView)v.findViewById(R.id.stoplight);
        titleField.setText(item.title);
        timeField.setText(item.time);
        descField.setText(item.summary);
        // Status 0 shows the blue light; any other value, negatives included, shows green.
        if (item.status == 0) {
            stoplight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.light_blue));
        } else {
            stoplight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.light_green));
        }
        // An image is fetched only when the image field is non-null, non-empty and not the literal
        // text "null"; otherwise the icon is hidden so a recycled row does not show an earlier
        // item's picture.
        if((item.image != null)&&(item.image.length()>0)&&!item.image.equals("null")) {
            imageField.setVisibility(View.VISIBLE);
            // The URL is keyed by productID; the image field only decides whether to fetch.
            String imageUrl = "http://www.imagehost.example/display/viewimage_giveaway.php?id="+item.productID + "&maxwidth=200";
            new ImageDownloader(mContext, imageField, true).execute(imageUrl);
        } else {
            imageField.setVisibility(View.GONE);
        }
        ImageView disclosure = (ImageView) v.findViewById(R.id.nav_disclosure);
        int[] attrs = { android.R.attr.color } ;
        // Single attribute requested, so the color sits at index 0, with black when the style does
        // not set it.
        TypedArray ta = mContext.obtainStyledAttributes(R.style.giveawaysListDisclosure, attrs);
        int color = ta.getColor(0, Color.BLACK);
        ta.recycle();
        // Tint the disclosure indicator with the styled color
        Drawable d = disclosure.getDrawable();

        // A disclosure view with no drawable skips the tint instead of throwing.
        if (d!=null)
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return v;
    }
}
