/*
 * Builds the alphabetical movie list, with a letter header before each run of movies whose
 * getAlpha() starts with the same upper-cased character. loadItems either starts a fetch through
 * DataVault.refreshMovies and returns true, or tells the notifier "movies" straight away and
 * returns false. refreshComplete rebuilds the rows from whatever DataVault holds, and getView
 * turns each row into a header view or a movie view. Choosing a movie opens a MovieFragment that
 * is handed the ids of every listed movie. The city bar and the option toggle are both turned off.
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
import com.lorsalix.android.queeryme.data.DataVault.DataSetNotifier;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.fragments.MovieFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class MovieListAdapter extends MetaAdapter implements PrideListAdapter {
	private final String TAG = "MovieListAdapter";
	/**
	 * Used for resources, styled attributes and image downloads in getView.
	 */
	private Activity main;
	private int category = 0;

	
	public MovieListAdapter(Activity activity) {
		super(activity);
		main = activity;
	}

    /**********************************************************************
     * CONTROL BAR METHODS
     *********************************************************************/

    @Override public boolean showCityBar() { return false; }
    /**
     * The option toggle is hidden, so its text is empty and changes to it are ignored.
     */
    @Override public boolean showOption1() { return false; }
    @Override public String getOption1Text() { return ""; }
    @Override public void option1Changed(boolean b) {}


    /**********************************************************************
     * ADAPTER METHODS
     *********************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		// refreshComplete only adds Movie and ListHeader items, and any other item returns
		// convertView unchanged.
		Object o = getItem(position);

		if(o instanceof Movie) {
			Movie m = (Movie)o;

			// A new view is inflated on every call and convertView is not reused, so a recycled
			// header view is never filled in as a movie row, or the reverse.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_movie, parent, false);

			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(m.getTitle());
			
			TextView tv1 = (TextView) convertView.findViewById(R.id.description);
			tv1.setText(m.getDetails());

            ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
            if(m.hasImage()) {
                imageField.setVisibility(View.VISIBLE);
                // The logo is set as a placeholder before ImageDownloader is given the field and a
                // URL built from the movie id, a maximum width of 200 and Common.APPLICATION_ID.
                imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
                String u = "http://www.moviepics.example/display/viewimage_movie.php?movieID=" + m.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;

                new ImageDownloader(main, imageField, true).execute(u);
            }
            else imageField.setVisibility(View.GONE);

            ImageView disclosure = (ImageView)convertView.findViewById(R.id.nav_disclosure);
            int [] color_attrs = {android.R.attr.color};
            // Reads the color attribute of the listDisclosure style and falls back to black when it
            // is not set.
            TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, color_attrs);
            int color = ta.getColor(0, Color.BLACK);
            ta.recycle();
            Drawable d = disclosure.getDrawable();
            // The tint is applied only when the disclosure image has a drawable, and SRC_ATOP
            // paints the colour over the drawable's own opaque pixels.
            if(d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		else if(o instanceof ListHeader) {
			ListHeader lh = (ListHeader)o;
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.category);
			// The null check allows a header layout that has no category text view.
			if(tv != null) tv.setText(lh.headerTitle);
		}
		
		return convertView;
	}

    @Override
    public void itemSelected(int position) {
        // Taps on header rows do nothing.
        Object o = getItem(position);
        if(o instanceof Movie) {
            Movie m = (Movie)o;

            Bundle args = new Bundle();
            args.putString("type", "movie");
            args.putInt("movie_id", m.getId());
            args.putString("title", m.getTitle());

            // get list of all movies, so user can swipe left and right in fragment
            List<Integer> ia = new ArrayList<>();
            // Ids are collected in display order and headers are skipped. For example, the rows
            // [A, Alien(3), Avatar(7), B, Brazil(9)] give the array [3, 7, 9].
            for(int i = 0; i < getCount(); i++) {
                Object ob = getItem(i);
                if(ob instanceof Movie) {
                    Movie movie = (Movie) ob;
                    ia.add(movie.getId());
                }
            }
            int[] iarr = new int[ia.size()];
            for(int i = 0; i < iarr.length; i++) iarr[i] = ia.get(i);
            args.putIntArray("movie_list", iarr);
            args.putString("hint", "swipe left and right to view more movies");

            MovieFragment fragment = new MovieFragment();
            fragment.setArguments(args);

            // The fragment manager comes from the static MainActivity.TheMainActivity rather than
            // from main. The new fragment replaces content_frame and goes on the back stack, so
            // Back returns to the list.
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
		// Becomes true only when a fetch has been started, and false when cached movies were
		// reported at once.
		boolean data_fetch_is_pending = false;
		if(!DataVault.hasMovies()) {
			DataVault.refreshMovies(fragment);
			data_fetch_is_pending = true;
		} else {
			fragment.dataSetChanged("movies");
		}
		
		return data_fetch_is_pending;
	}

    @Override
	public void refreshItems(DataSetNotifier fragment) {
		// Always fetches again, whether or not movies are already held.
		DataVault.refreshMovies(fragment);
	}

	@Override
	public void refreshComplete() {

		// Clearing first lets repeated calls rebuild the rows without duplicating them.
		clear();
			
		// insert items and section separator (headers) into list
        String cat = "";

		List<Movie> l = DataVault.getMovieList();

		// For example, the alphas "alien", "Avatar" and "brazil" give the rows [A, alien, Avatar,
		// B, brazil].
		for(Movie m : l) {

            // A header is added whenever the upper-cased first character of getAlpha() differs
            // from the previous movie's, as the list is sorted without regard to case.
            // getAlpha() must be non-empty, because substring(0,1) throws on an empty string.
            if(!m.getAlpha().toUpperCase().substring(0,1).equals(cat)) {
                ListHeader lh = new ListHeader();
                lh.headerTitle = m.getAlpha().toUpperCase().substring(0,1);
                add(lh);
                cat = m.getAlpha().toUpperCase().substring(0,1);
            }
			
			add(m);
		}
		notifyDataSetChanged();
			
	}

    @Override
	public void loadHero(ImageView iv, int w, int h) {}

    @Override
    public String getListTitle() { return "Movies"; }

    @Override
    public boolean expandList(DataSetNotifier fragment, int start) { return false; }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
