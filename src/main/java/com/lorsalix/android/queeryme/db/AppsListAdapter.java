/*
 * Renders a list of AppsListItem objects, each as a new row with name, description, an icon
 * downloaded in the background and a tinted disclosure arrow. The context stored by the
 * constructor is used for image downloads and style lookups.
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

public class AppsListAdapter extends ArrayAdapter<AppsListItem> {

    /**
     * Context kept for ImageDownloader and for reading the disclosure style.
     */
    Context mContext;
    public AppsListAdapter(Context context, List<AppsListItem> items) {
        super(context, 0, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppsListItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // convertView is ignored, so a new row is inflated and a new ImageDownloader started on
        // every call, even for rows already shown.
        View v = inflater.inflate(R.layout.apps_list_item, parent, false);
        TextView titleField = (TextView) v.findViewById(R.id.title);
        TextView descField = (TextView) v.findViewById(R.id.description);
        ImageView imageField = (ImageView) v.findViewById(R.id.icon);
        titleField.setText(item.name);
        descField.setText(item.description);
        imageField.setVisibility(View.VISIBLE);
        // The icon is looked up by item id with maxwidth=200.
        String imageUrl = "http://www.imagehost.example/display/viewimage_app.php?id=" + item.id + "&maxwidth=200";
        new ImageDownloader(mContext, imageField, true).execute(imageUrl);

        ImageView disclosure = (ImageView) v.findViewById(R.id.nav_disclosure);
        // Single attribute requested, so the color sits at index 0 of the TypedArray.
        int[] attrs = { android.R.attr.color } ;
        // Reads android:color from the style; falls back to black when the
        // style does not set it.
        TypedArray ta = mContext.obtainStyledAttributes(R.style.appsListDisclosure, attrs);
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
