/*
 * Builds a general-purpose row with a title, details text and an optional remote icon. Taps are
 * reported to a LinkHandler together with the linkRecord object. The record is not inspected here;
 * only the handler gives it meaning, and with no handler set, taps do nothing.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

public class ListItemGeneric implements ListElement, View.OnClickListener
{
    public static final String TAG = "ListItemGeneric";

    public String title;
    public String details;
    public String imageURL;
    /**
     * Passed back unchanged to handler.linkSelected; it may stay null, in which case the handler
     * receives null.
     */
    public Object linkRecord = null;
    public LinkHandler handler;

    @Override
    public View create(MetaAdapter adapter, ViewGroup parent)
    {
        TextView tv;

        LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
        View convertView = inflater.inflate(R.layout.list_item, parent, false);

        // Only the clickbox region receives taps. If the layout lacks it, the row stays inert even
        // when a handler is set.
        RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.clickbox);
        if (rl != null) {
            rl.setClickable(true);
            rl.setOnClickListener(this);
        }

        tv = (TextView) convertView.findViewById(R.id.title);
        tv.setText(this.title);

        tv = (TextView) convertView.findViewById(R.id.details);
        tv.setText(this.details);

        ImageView iv;
        iv = (ImageView) convertView.findViewById(R.id.icon);
        // The icon follows the same rule as the other image rows: a null or empty URL hides it
        // with GONE, and a non-empty URL starts an asynchronous download into it.
        if (this.imageURL != null && this.imageURL.length() > 0) {
            iv.setVisibility(View.VISIBLE);
            new ImageDownloader(MainActivity.TheMainActivity, iv, true)
                    .execute(this.imageURL);
        } else {
            iv.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        // The null check lets rows be built and shown before, or without, a handler being
        // assigned.
        if (this.handler != null)
        {
            this.handler.linkSelected(this.linkRecord);
        }
    }
}
