/*
 * Builds a detail list for one movie from data DataVault already holds: a title block, an optional
 * trailer link, a row for each upcoming screening and a link for each attached form. No fetch
 * happens: loadItems reports the movie data set at once, refreshItems does nothing, and
 * isRefreshable returns false. Screening and form rows carry this adapter as their handler, and
 * linkSelected pushes a MovieScreeningFragment or FormFragment onto the back stack, or opens the
 * trailer URL for a Movie record.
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
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.MovieScreeningFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListMediaLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListScreening;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

import java.util.Iterator;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MovieAdapter extends MetaAdapter implements LinkHandler {
	private final String TAG = "MovieAdapter";	
	private Activity main;
	/**
	 * Looked up once by id in the constructor; every row and the trailer link are built from it.
	 */
	private Movie movie;
	
	public MovieAdapter(Activity act,int id) {
		super(act);
		main = act;
		movie = DataVault.getMovie(id);
	}

	@Override
	public View getView (int position, View view, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof ListElement) {
			ListElement le = (ListElement)o;
			view = le.create(this,parent);
		}
		return view;
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		// The data is already in DataVault, so the fragment is notified at once under the movie
		// key, and false signals that no fetch was started.
		fragment.dataSetChanged("movie");
		return false;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
	}

	@Override
	public void refreshComplete() {
		clear();
		ListTitle tb = new ListTitle();
		tb.title = movie.getTitle();
		tb.subtitle = movie.getDetails();
		tb.desc = movie.getSynopsis();
		if(movie.hasImage()) {
			// The image URL carries the movie id and the app's application id.
			tb.imageURL = "http://www.listings.example/display/viewimage_movie.php" +
						"?movieID=" + movie.getId() + 
						"&applicationID=" + Common.APPLICATION_ID;		
		} else {
			tb.imageURL = null;
		}
		add(tb);
		// The trailer row is skipped for an empty URL and for the literal text null.
		if(movie.getTrailerURL().length() > 0 && !movie.getTrailerURL().equals("null")) {
			ListMediaLink ll = new ListMediaLink();
			ll.text = DataVault.translateString("Watch a preview for this movie");
			ll.url = movie.getTrailerURL();
			add(ll);
		}
		// load any future screenings
		List<MovieScreening> l = DataVault.getUpcomingMovieScreeningList(movie.getId());
		for(MovieScreening ms : l) {
			ListScreening ls = new ListScreening();
			ls.label = DataVault.translateString("Playing at") + ":";
			// A business id of 0 means no business, so the screening's own location is used unless
			// it is empty or the text null; an unresolved business or an unusable location leaves
			// line1 unset.
			if(ms.getBusinessID() != 0) {
				Business b = DataVault.getBusiness(ms.getBusinessID());
				if(b != null) {
					ls.line1 = b.getName();
				}
			} else if(ms.getLocation().length() != 0 && !ms.getLocation().equals("null")) {
				ls.line1 = ms.getLocation();
			}
			// Prints time, then two spaces, then date, for example 7:30 PM  March 3, followed by
			// the four-digit year.
			DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a  MMMM d, yyyy");
			ls.line2 = sdf.print(ms.getDate());
			// Setting the screening as the link record lets linkSelected read its id.
			ls.linkRecord = ms;
			ls.handler = this;
			add(ls);
		}
		// load any forms that are attached to this movie
		Iterator<Integer> formIterator = movie.getForms().iterator();
		while(formIterator.hasNext()) {
			int fid = formIterator.next();
			Form f = DataVault.getForm(fid);
			// Form ids that DataVault cannot resolve are skipped.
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

	@Override
	public void linkSelected(Object link_record) {
		// A Movie record opens this adapter's own trailer URL; the passed record only decides the
		// branch.
		if(link_record instanceof Movie) {
			Movie movie = (Movie)link_record;
			UIUtils.launchURL(main,this.movie.getTrailerURL());
		} else if(link_record instanceof MovieScreening) {
			MovieScreening ms = (MovieScreening)link_record;
			// push fragment stack to show the screening
			MovieScreeningFragment fragment = new MovieScreeningFragment();
			FragmentManager fragmentManager = 
					MainActivity.TheMainActivity.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction trans = 
					fragmentManager.beginTransaction();
	        Bundle args = new Bundle();
	        args.putString("title", this.movie.getTitle());
	        args.putInt("screening_id", ms.getId());
	        fragment.setArguments(args);        
	        trans.replace(R.id.content_frame, fragment);
	        trans.addToBackStack("screening");
	        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        trans.commit();			
		} else if(link_record instanceof Form) {
			Form f = (Form)link_record;
			// push fragment stack to show the form
			FormFragment fragment = new FormFragment();
			FragmentManager fragmentManager = 
					MainActivity.TheMainActivity.getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction trans = 
					fragmentManager.beginTransaction();
	        Bundle args = new Bundle();
	        args.putString("title",f.getTitle());
	        // The form id is passed as a string under menuvar1, not as an int.
	        args.putString("menuvar1", "" + f.getId());
	        fragment.setArguments(args);        
	        trans.replace(R.id.content_frame, fragment);
	        trans.addToBackStack("menu_form");
	        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        trans.commit();
		}
		
	}

	@Override
	public void itemSelected(int position) {}

	@Override
	public boolean isRefreshable() {
		// Returns false because this list has no fetch to repeat.
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	

}
