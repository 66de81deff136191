/*
 * Builds the detail page for one movie screening as a list of ListElement rows, and each row makes
 * its own view in getView through create(this, parent). The constructor looks up the screening and
 * its movie in DataVault once. refreshComplete then adds, in order, a movie summary, a date and
 * time row, a venue or address row, a ticket row, and one link row for each form. The adapter is
 * set as the handler on the summary and link rows, and linkSelected opens a MovieFragment or a
 * FormFragment in the main content frame. No fetch is made: loadItems reports "movie" at once, and
 * refreshing is turned off.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.DataVault.DataSetNotifier;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.MovieFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListAddress;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBiz;
import com.lorsalix.android.queeryme.fragments.list_elements.ListDateTime;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListItemGeneric;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTickets;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.Iterator;

public class MovieScreeningAdapter extends MetaAdapter implements LinkHandler {
	private final String TAG = "MovieScreeningAdapter";
    private Activity main;
    private Movie movie;
    private MovieScreening screening;

	/**
	 * The screening must be held in DataVault for this id, because getMovieID is called on it
	 * directly. refreshComplete also reads movie fields with no null check, so the movie must be
	 * held too.
	 */
	public MovieScreeningAdapter(Activity activity, int id) {
		super(activity);
        main = activity;
		screening = DataVault.getMovieScreening(id);
        movie = DataVault.getMovie(screening.getMovieID());
	}


    /**********************************************************************
     * ADAPTER METHODS
     *********************************************************************/
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        Object o = getItem(position);

		// Items that are not ListElements return convertView unchanged.
		if(o instanceof ListElement) {
			ListElement le = (ListElement) o;
            convertView = le.create(this, parent);
        }

		return convertView;
	}

    @Override
    public void itemSelected(int position) {}

    @Override
    public boolean isRefreshable() { return false; }

    @Override
    public void linkSelected(Object o) {
        // Only this movie's id and title are passed, with no movie_list array as the movie list
        // adapter passes.
        if(o instanceof Movie) {

            Movie m = (Movie)o;
            Bundle args = new Bundle();
            args.putString("type", "movie");
            args.putInt("movie_id", m.getId());
            args.putString("title", m.getTitle());

            MovieFragment fragment = new MovieFragment();
            fragment.setArguments(args);

            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        else if(o instanceof Form) {

            Form f = (Form)o;
            FormFragment fragment = new FormFragment();

            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("title", f.getTitle());
            // The form id is passed as a decimal string under menuvar1.
            args.putString("menuvar1", ""+f.getId());
            fragment.setArguments(args);

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack("menu_form")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}


	/**********************************************************************
	 * DATA SUPPLIER METHODS
	 *********************************************************************/
    @Override
	public boolean loadItems(DataSetNotifier fragment) {
        // The data was already read in the constructor, so the notifier is told "movie" at once
        // and false means no fetch is pending.
        fragment.dataSetChanged("movie");
		return false;
	}

    @Override
	public void refreshItems(DataSetNotifier fragment) {}

	@Override
	public void refreshComplete() {

		// Clearing first keeps a second call from duplicating the rows.
		clear();
			
		// insert items into list
		ListItemGeneric lig = new ListItemGeneric();
        lig.title = movie.getTitle();
        lig.details = movie.getDetails();
        // imageURL stays null when the movie has no image.
        if(movie.hasImage()) lig.imageURL = "http://www.moviepics.example/display/viewimage_movie.php?movieID=" + movie.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
        else lig.imageURL = null;
        lig.linkRecord = movie;
        lig.handler = this;
		add(lig);

        ListDateTime ldt = new ListDateTime();
        ldt.timestamp = screening.getDate();
        ldt.title = movie.getTitle();
        // The length is the movie's running time from getMinutes.
        ldt.length = movie.getMinutes();
        ldt.desc = "";
        add(ldt);

        // A business id of 0 means no venue record. If a nonzero id is not found in DataVault,
        // neither a venue row nor an address row is added, because the address branch is an else.
        if(screening.getBusinessID() != 0) {
            Business b = DataVault.getBusiness(screening.getBusinessID());
            if(b != null) {
                ListBiz lb = new ListBiz();
                lb.name = b.getName();
                lb.bizID = b.getId();
                add(lb);
            }
        }
        else if(screening.getLocation().length() != 0 && !screening.getLocation().equals("null")) {
            ListAddress la = new ListAddress();
            la.name = "";
            la.address = screening.getLocation();
            add(la);
        }

        // The ticket row is added only when the URL is non-empty and is not the literal "null".
        // Its text is translated.
        if(!(screening.getTicketURL().length() <= 0 || screening.getTicketURL().equals("null"))) {
            ListTickets ll = new ListTickets();
            ll.text = DataVault.translateString("Buy Tickets");
            ll.url = screening.getTicketURL();
            add(ll);
        }

        // add links
        Iterator<Integer> it = screening.getForms().iterator();
        while(it.hasNext()) {

            int fid = it.next();
            // Form ids not found in DataVault are skipped, and the link rows keep the order of
            // getForms.
            Form f = DataVault.getForm(fid);
            if(f != null) {
                ListLink ll = new ListLink();
                ll.text = f.getLinkToText();
                ll.linkRecord = f;
                ll.handler = this;
                add(ll);
            }
        }

        notifyDataSetChanged();
	}




}
