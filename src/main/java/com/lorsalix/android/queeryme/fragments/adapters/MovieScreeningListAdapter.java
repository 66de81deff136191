/*
 * Builds the list of movie screenings grouped by day. refreshComplete asks DataVault for
 * screenings, passing !showPastEvents, and adds a date header whenever the day of year changes.
 * getView shows a screening row as the movie title with the time and the venue name or location,
 * and a header row as the date. The control bar's option toggle sets showPastEvents and rebuilds
 * the rows at once from cached data. Choosing a screening opens a MovieScreeningFragment that is
 * handed the ids of the listed screenings. Loading uses the movie fetch: refreshMovies is called
 * when hasMovies is false, and otherwise "movie_screenings" is reported.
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
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.DataVault.DataSetNotifier;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.fragments.MovieScreeningFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MovieScreeningListAdapter extends MetaAdapter implements PrideListAdapter {
	private final String TAG = "MovieScreeningListAdapter";
	/**
	 * Set by the constructor and by option1Changed, and read only in refreshComplete.
	 */
	private boolean showPastEvents = false;
	private Activity main;

	
	public MovieScreeningListAdapter(Activity activity, boolean showPastItems) {
		super(activity);
		main = activity;
		showPastEvents = showPastItems;
	}

    /**********************************************************************
     * CONTROL BAR METHODS
     *********************************************************************/
    @Override public boolean showCityBar() { return false; }
    @Override public boolean showOption1() { return true; }
    /**
     * The translated label is followed by a colon.
     */
    @Override public String getOption1Text() { return DataVault.translateString("Show past events")+ ":"; }
    /**********************************************************************
     * ADAPTER METHODS
     *********************************************************************/

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		Object o = getItem(position);

		if(o instanceof MovieScreening) {
			MovieScreening ms = (MovieScreening)o;
			Movie m = DataVault.getMovie(ms.getMovieID());

			// The row is inflated even when the movie is not held, and it then keeps the layout's
			// default texts.
			v = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

			if(m != null) {
				TextView tv = (TextView) v.findViewById(R.id.title);
				tv.setText(m.getTitle());

                // A time is printed as hour, minutes and AM/PM, for example "7:05 PM".
                DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a");
				String time = sdf.print(ms.getDate());
				String location = ms.getLocation();
				Business b = DataVault.getBusiness(ms.getBusinessID());
				// The business name, when found, replaces the location, so the details might read
				// "7:05 PM\nMain Hall".
				if(b != null) location = b.getName();
				
				TextView tv1 = (TextView) v.findViewById(R.id.details);
				tv1.setText(time+"\n"+location);
                ImageView imageField = (ImageView) v.findViewById(R.id.icon);
                if(m.hasImage()) {
                    imageField.setVisibility(View.VISIBLE);
                    imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
                    String u = "http://www.moviepics.example/display/viewimage_movie.php?movieID=" + m.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;

                    new ImageDownloader(main, imageField, true).execute(u);
                }
                else imageField.setVisibility(View.GONE);

                ImageView disclosure = (ImageView)v.findViewById(R.id.nav_disclosure);
                int [] color_attrs = {android.R.attr.color};
                // Reads the color attribute of the listDisclosure style and falls back to black.
                TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, color_attrs);
			    int color = ta.getColor(0, Color.BLACK);
			    ta.recycle();
			
			    Drawable d = disclosure.getDrawable();
			    // The tint is applied only when the disclosure image has a drawable, and SRC_ATOP
			    // paints the colour over the drawable's opaque pixels.
			    if(d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}
		else if(o instanceof ListHeader) {
			ListHeader lh = (ListHeader)o;
			v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
			TextView tv = (TextView) v.findViewById(R.id.category);
			// The null check allows a header layout that has no category text view.
			if(tv != null) tv.setText(lh.headerTitle);
		}
		
		return v;
	}

    @Override
    public void itemSelected(int position) {
        Object o = getItem(position);
        if(o instanceof MovieScreening) {
            MovieScreening ms = (MovieScreening)o;
            Movie m = DataVault.getMovie(ms.getMovieID());
            // A screening whose movie is not held shows as a bare row and opens nothing.
            if(m == null) return;

            Bundle args = new Bundle();
            args.putString("type", "screening");
            args.putInt("screening_id", ms.getId());
            args.putString("title", m.getTitle());

            // get list of all screenings, so user can swipe left and right in fragment
            List<Integer> ia = new ArrayList<>();
            // Screening ids are collected in display order with headers skipped, and that order
            // becomes screening_list. Screenings whose movie is not held are left out.
            for(int i = 0; i < getCount(); i++) {
                Object ob = getItem(i);
                if(ob instanceof MovieScreening && DataVault.getMovie(((MovieScreening) ob).getMovieID()) != null) {
                    MovieScreening ms2 = (MovieScreening) ob;
                    ia.add(ms2.getId());
                }
            }
            int[] iarr = new int[ia.size()];
            for(int i = 0; i < iarr.length; i++) iarr[i] = ia.get(i);
            // The ids then go to MovieScreeningFragment under screening_list, with a hint text.
            args.putIntArray("screening_list", iarr);
            args.putString("hint", "swipe left and right to view more movie screenings");

            MovieScreeningFragment fragment = new MovieScreeningFragment();
            fragment.setArguments(args);

            // The new fragment replaces content_frame and goes on the back stack, so Back returns
            // to this list.
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }


    /**********************************************************************
     * DATA SUPPLIER METHODS
     *********************************************************************/
	@Override public boolean hasHero() { return false; }

    @Override
	public boolean loadItems(DataSetNotifier fragment) {
        boolean data_fetch_is_pending = false;
        // Returns true only when a movie fetch was started, and otherwise reports the cached
        // screenings at once.
        if(!DataVault.hasMovies()) {
            DataVault.refreshMovies(fragment);
            data_fetch_is_pending = true;
        } else fragment.dataSetChanged("movie_screenings");
        return data_fetch_is_pending;
    }

    @Override
    public boolean expandList(DataSetNotifier fragment, int start) { return false; }

	@Override
	public void refreshItems(DataSetNotifier fragment) { DataVault.refreshMovies(fragment); }

	@Override
	public void refreshComplete() {

		// Clearing first lets the toggle rebuild the rows without duplicating them.
		clear();
			
		// insert items and section separator (headers) into list
		int lastDay = -1;
		// The flag passed is the inverse of showPastEvents.
		List<MovieScreening> l = DataVault.getMovieScreeningList(!showPastEvents);
		for(MovieScreening ms : l) {
			
			// Only the day of year is compared with the previous screening's. For example, days
			// 64, 64 and 65 put a header before the first and the third screening.
			if(ms.getDate().getDayOfYear() != lastDay) {
				ListHeader lh = new ListHeader();
                // A header reads as an abbreviated weekday, an abbreviated month, the day number
                // and a four-digit year.
                DateTimeFormatter sdf = DateTimeFormat.forPattern("EEE MMM d, yyyy");
				String thisDate = sdf.print(ms.getDate());
				lh.headerTitle = thisDate;
				add(lh);
				lastDay = ms.getDate().getDayOfYear();
			}
			
			add(ms);			
		}
		notifyDataSetChanged();
			
	}

    @Override
	public void loadHero(ImageView iv, int w, int h) {}

    @Override
    public String getListTitle() { return "Movie Screenings"; }

    @Override public void option1Changed(boolean b) {
        // The rows are rebuilt from data already held in DataVault, and no fetch is made.
        showPastEvents = b;
        refreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
