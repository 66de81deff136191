/*
 * Builds a sectioned business list for one category from the local database. The constructor runs
 * two queries: featured businesses go into section 0 under a translated "Featured Businesses"
 * header, then the rest are grouped into sections by the upper-cased first letter of their name.
 * mAlpha holds the header text per section and each BizListItem records its section index, so row
 * counts and lookups scan mBizs linearly. Tapping a row opens a BizFragment for that business in
 * the main activity's content frame and puts it on the back stack.
 */
package com.lorsalix.android.queeryme.db;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.BizFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;
import com.lorsalix.android.queeryme.ui.SectionAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class BizAdapter extends SectionAdapter {

    private final String TAG = "BizAdapter";
    /**
     * Every business in display order: featured ones first, then the rest sorted by name ignoring
     * case.
     */
    private ArrayList mBizs;
    /**
     * Header text per section; entry i is the header for items whose section is i.
     */
    private ArrayList mAlpha;
    private int mCat;
    private Database mDb;
    private Activity main;

    public BizAdapter (Activity activity, Database db, int category) {
        mDb = db;
        mCat = category;
        main = activity;
        mAlpha = new ArrayList();
        mBizs = new ArrayList();
        // lastcat is the letter of the current alpha section and catindx its index; starting at -1
        // makes the first letter section 0 when there are no featured rows, or 1 after the
        // featured section.
        String lastcat = "";
        int catindx = -1;
        boolean gotFeatured = false;

        // Load any featured listings that belong in this category
        String queryString = "SELECT id,name,summary,photo,category_id FROM Businesses,BusinessCategoryMap WHERE id=business_id AND category_id=? AND featured='1' ORDER BY name COLLATE NOCASE ASC;";

        // The category id is bound as a string parameter.
        Cursor c = mDb.mDb.rawQuery(queryString, new String[] {""+mCat});
        while (c.moveToNext()) {
            // The header is added once and only if at least one featured row exists, so an empty
            // featured query creates no empty section.
            if (!gotFeatured) {
                mAlpha.add(mDb.translateString("Featured Businesses"));
                gotFeatured = true;
                catindx = 0;
            }
            BizListItem biz = new BizListItem(
                    c.getInt(0), // id 
                    Utils.escapeEdgeHTML(c.getString(1)), // name
                    Utils.escapeEdgeHTML(c.getString(2)), // summary
                    c.getString(3) //photo
            );
            biz.section = 0;
            mBizs.add(biz);
        }
        c.close();

        // Load all the rest of the listings in this category
        queryString = "SELECT id,name,summary,photo,category_id FROM Businesses,BusinessCategoryMap WHERE id=business_id AND category_id=? AND featured='0' ORDER BY name COLLATE NOCASE ASC;";

        c = mDb.mDb.rawQuery(queryString, new String[] {""+mCat});
        while (c.moveToNext()) {
            BizListItem biz = new BizListItem(
                    c.getInt(0), // id 
                    Utils.escapeEdgeHTML(c.getString(1)), // name
                    Utils.escapeEdgeHTML(c.getString(2)), // summary
                    c.getString(3) //photo
            );
            // Upper-casing puts "apple" and "Avocado" in one section "A"; "banana" then opens "B".
            // Only the previous letter is compared, so this grouping depends on the query's
            // case-insensitive name order. An empty escaped name makes substring throw
            // StringIndexOutOfBoundsException.
            String alpha = Utils.escapeEdgeHTML(c.getString(1)).substring(0, 1).toUpperCase();
            if(!alpha.equals(lastcat)) {
                mAlpha.add(alpha);
                catindx ++;
                lastcat = alpha;
            }
            biz.section = catindx;
            mBizs.add(biz);
        }
        c.close();
    }

    @Override
    public int numberOfSections() {
        return mAlpha.size();
    }

    @Override
    public int numberOfRows(int section) {
        int count = 0;
        for (Iterator iterator = mBizs.iterator(); iterator.hasNext();) {
            BizListItem biz = (BizListItem) iterator.next();
            if (biz.section == section) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getRowItem(int section, int row) {
        // Counts only items in the requested section; with section 1 holding Apple then Avocado,
        // row 1 returns Avocado. Returns null when row is past the section's end.
        int count = 0;
        BizListItem bli;
        for (Iterator iterator = mBizs.iterator(); iterator.hasNext();) {
            bli = (BizListItem) iterator.next();
            if (bli.section == section) {
                if (count == row) {
                   return bli;
                }
                count++;
            }
        }
        return null;
    }

    @Override
    public View getRowView(int section, int row, View v, ViewGroup parent) {
        LayoutInflater inflater = main.getLayoutInflater();

        // A recycled view is reused; title, summary and icon visibility are all set below so no
        // old row data stays visible.
        if (v == null) {
            v = inflater.inflate(R.layout.biz_list_item, parent, false);
        }
        BizListItem biz = (BizListItem) getRowItem(section, row);
        TextView titleField = (TextView)v.findViewById(R.id.title);
        TextView descField =  (TextView)v.findViewById(R.id.description);
        ImageView imageField = (ImageView)v.findViewById(R.id.icon);

        titleField.setText(biz.name);
        // A summary stored as the literal text "null" is shown blank.
        if (biz.summary.equals("null")) {
            descField.setText("");
        } else {
            descField.setText(biz.summary);
        }
        // Rows without a photo use GONE so the icon takes no space.
        if (biz.hasPhoto) {
            imageField.setVisibility(View.VISIBLE);
            // The URL uses the global Common.APPLICATION_ID and maxwidth=200.
            String imageUrl = "http://www.imagehost.example/display/viewimage_business.php?businessID="+biz.id + "&maxwidth=200&applicationID="+Common.APPLICATION_ID;
            new ImageDownloader(main, imageField, true).execute(imageUrl);
        } else {
            imageField.setVisibility(View.GONE);
        }
        ImageView disclosure = (ImageView) v.findViewById(R.id.nav_disclosure);
        int[] attrs = { android.R.attr.color };
        // Single attribute requested, so the color is read from index 0, with black when the style
        // does not set it.
        TypedArray ta = main.obtainStyledAttributes(R.style.bizListDisclosure, attrs);
        int color = ta.getColor(0, Color.BLACK);
        ta.recycle();

        // Tint the disclosure indicator with the styled color
        Drawable d = disclosure.getDrawable();
        if (d!=null)
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return v;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        // Every section, featured included, gets a header taken from mAlpha.
        return true;
    }
    
    @Override
    public View getSectionHeaderView(int section, View v, ViewGroup parent) {
        LayoutInflater inflater = main.getLayoutInflater();

        if (v == null) {
            v = inflater.inflate(R.layout.biz_list_alpha, parent, false);
        }
        TextView alphaField = (TextView)v.findViewById(R.id.alpha);
        alphaField.setText((String) mAlpha.get(section));
        return v;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
        // The base class handling runs before the detail screen is opened.
        super.onRowItemClick(parent, view, section, row, id);
        BizListItem biz = (BizListItem) getRowItem(section, row);

        Log.e(TAG,"Selected an item:" + biz.name);
        // The fragment manager comes from MainActivity.TheMainActivity, not from the activity
        // passed to the constructor.
        FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
        BizFragment fragment = new BizFragment();
        // The business id goes under "biz_id" and its name under "title".
        Bundle args = new Bundle();
        args.putInt("biz_id", biz.id);
        args.putString("title", biz.name);
        fragment.setArguments(args);
        // Replacing content_frame and adding to the back stack under "biz_" plus the id lets Back
        // return to this list.
        fm.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack("biz_" + biz.id)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit();
    }
}
