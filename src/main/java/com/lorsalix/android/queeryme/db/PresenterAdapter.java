/*
 * Builds an alphabetically sectioned list of conference presenters from the database once, in the
 * constructor, and serves it to the SectionAdapter base through section and row lookups. Each
 * presenter gets its section index while the ordered rows are read. A new section starts whenever
 * the initial of the last name (or of the first name, if the last name is empty) changes. Row
 * views show the name, a title and affiliation summary, an optional downloaded photo and a tinted
 * disclosure arrow. Tapping a row replaces the main content frame with a presenter detail fragment
 * and pushes it on the back stack.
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
import com.lorsalix.android.queeryme.fragments.PresenterFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;
import com.lorsalix.android.queeryme.ui.SectionAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class PresenterAdapter extends SectionAdapter {
 
	private final String TAG ="PresenterAdapter";
	private Activity main;

    /**
     * PresenterListItem objects in query order; each one carries the index of the section it
     * belongs to.
     */
    private ArrayList mPresenters;
    /**
     * Section header letters indexed by section number, one entry per run of equal initials in the
     * ordered rows.
     */
    private ArrayList mAlpha;
    private Database mDb;
 
	public PresenterAdapter(Activity activity,Database db) {
        mDb = db;
		main = activity;

        mAlpha = new ArrayList();
        mPresenters = new ArrayList();

        // With an empty last letter and index -1, the first kept row always opens section 0.
        // Example: Adams, Allen, Baker give sections 0, 0, 1 and mAlpha holds A and B.
        String lastcat = "";
        int catindx = -1;
    
        // Sections are built from consecutive rows only, so this ordering must keep all names
        // sharing an initial together: it sorts on the name the section letter comes from, in
        // any case.
        String queryString = "SELECT _id,firstname,lastname,title,affiliation,fragment_photo FROM ConferencePresenters ORDER BY COALESCE(NULLIF(lastname, ''), firstname) COLLATE NOCASE, firstname COLLATE NOCASE ASC;";
        Cursor cursor = mDb.mDb.rawQuery(queryString,new String[]{});
        while(cursor.moveToNext()) {
            PresenterListItem pres = new PresenterListItem(
                cursor.getInt(0), 
                Utils.escapeEdgeHTML(cursor.getString(1)), 
                Utils.escapeEdgeHTML(cursor.getString(2)), 
                Utils.escapeEdgeHTML(cursor.getString(3)), 
                Utils.escapeEdgeHTML(cursor.getString(4)),
                Utils.escapeEdgeHTML(cursor.getString(5))
            );

            // The initial comes from the last name and falls back to the first name; a row with
            // neither is built but never added, so it appears in no section.
            String alpha = Utils.escapeEdgeHTML(cursor.getString(2));
            if (alpha == null || alpha.length() == 0) {
                alpha = Utils.escapeEdgeHTML(cursor.getString(1));
                if (alpha == null || alpha.length() == 0) {
                    // No name to sort this presenter under; skip it.
                    continue;
                }
            }
            // Upper-casing puts "adams" and "Adams" under the same header A.
            alpha = alpha.substring(0,1).toUpperCase();

            if (!alpha.equals(lastcat)) {
                mAlpha.add(alpha);
                catindx++;
                lastcat = alpha;
            }
            pres.section = catindx;
            mPresenters.add(pres);
            
        }
        cursor.close();
	}
 
	@Override
	public int numberOfSections() {
		return mAlpha.size();
	}
 
	@Override
	public int numberOfRows(int section) {
        // Scans the whole list on every call, so the cost grows with the total number of
        // presenters.
        Iterator it = mPresenters.iterator();
        int count = 0;
        while(it.hasNext()) {
            PresenterListItem pres = (PresenterListItem) it.next();
            if (pres.section == section) {
                count++;
            }
        }
		return count;
	}
 
	@Override
	public Object getRowItem(int section, int row) {
        // Counts only items in the requested section until it reaches the row-th one. Example: if
        // section 1 holds list items 2 and 3, row 1 returns item 3. A row past the end returns
        // null.
        Iterator it = mPresenters.iterator();
        int count = 0;
        while(it.hasNext()) {
            PresenterListItem pres = (PresenterListItem) it.next();
            if (pres.section != section) {
                continue;
            }
            if (count==row) {
                return pres;
            }
            count++;
        }
		return null;
	}
 
	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}
 
	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		LayoutInflater inflater = main.getLayoutInflater();
 
		// Reuses a recycled view when one is passed in, and otherwise inflates a new row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.presenter_list_item, parent, false);
		}

        PresenterListItem pres = (PresenterListItem)getRowItem(section,row);
 
		TextView titleField = (TextView) (convertView.findViewById(R.id.title));
		TextView descField = (TextView) (convertView.findViewById(R.id.description));
		ImageView imageField = (ImageView) (convertView.findViewById(R.id.icon));

		titleField.setText(pres.name);
		String summary = pres.title;
		// A missing field or the literal text "null" counts as absent. The comma appears only when
		// both parts are present: "Professor" and "Univ" give "Professor, Univ", and a missing
		// title gives just "Univ".
		if (summary == null || summary.equals("null")) {
			summary = "";
		}
		if (pres.affiliation !=null && !pres.affiliation.equals("null")) {
			if (summary.length()>0) {
				summary = summary + ", ";
			}
			summary = summary + pres.affiliation;
		}
		
		descField.setText(summary);

		// A new ImageDownloader is started each time a row with a photo is bound, including
		// rebinding a recycled view. The URL is built from the presenter id and the application
		// id.
		if (pres.hasPhoto) {
		    imageField.setVisibility(View.VISIBLE);
		    String url = "http://www.conference-guide.example/display/viewimage_identity.php?id="+pres.id+"&maxwidth=200&appID=" + Common.APPLICATION_ID;
			Log.e(TAG,"Loading presenter image at: "+ url);
			ImageDownloader loader = new ImageDownloader(main, imageField,true);
		    loader.execute(url);
		} else {
			imageField.setVisibility(View.GONE);
		}
		
		// Do disclosures
		ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
		int[] attrs = {android.R.attr.color};
		// Reads the disclosure tint from the color attribute of the presenterListDisclosure style,
		// defaulting to black, and recycles the TypedArray once the value is read. SRC_ATOP tints
		// only the drawable's opaque pixels.
		TypedArray ta = main.obtainStyledAttributes(R.style.presenterListDisclosure, attrs);
		int color = ta.getColor(0, Color.BLACK);
		ta.recycle();
		Drawable d = disclosure.getDrawable();
		if (d != null) {
			d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		
		return convertView;
	}
 
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LayoutInflater inflater = main.getLayoutInflater();
 
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.presenter_list_alpha, parent, false);
			}
 
		TextView alphaField = (TextView) (convertView.findViewById(R.id.alpha));
		// Header text is the letter stored for this section in mAlpha.
		alphaField.setText((String)mAlpha.get(section));
 
		return convertView;
	}
 
	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
	
		super.onRowItemClick(parent, view, section, row, id);
	
		PresenterListItem pres = (PresenterListItem)getRowItem(section,row);
		Log.e(TAG,"Selected an item:"+pres.name);
		
		// The fragment manager comes from the static MainActivity.TheMainActivity, not from the
		// activity held in main. The detail fragment receives the presenter id under
		// "presenter_id", and the back stack entry is named "pres_" plus that id.
		FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
		PresenterFragment fragment = new PresenterFragment();
		Bundle args = new Bundle();
		args.putInt("presenter_id",pres.id);
		fragment.setArguments(args);

		fm.beginTransaction()
		    .replace(R.id.content_frame, fragment)
		    .addToBackStack("pres_"+pres.id)
		    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		    .commit();
		
		
	}
}
