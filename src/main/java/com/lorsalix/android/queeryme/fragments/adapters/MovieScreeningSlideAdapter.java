/*
 * Gives one swipeable page for each entry in an array of screening ids, and each page is a
 * ListSimpleFragment given the type "screening" and the id. getScreenTitle names a page by looking
 * up the screening and then its movie in DataVault. As a FragmentStatePagerAdapter, it lets
 * fragments for off-screen pages be destroyed and their state saved.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.MovieScreening;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

public class MovieScreeningSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {

    /**
     * The array order is the swipe order.
     */
    private int[] screeningList;

    public MovieScreeningSlideAdapter(int[] list, FragmentManager fm) {
        super(fm);
        screeningList = list;
    }

    @Override
    public Fragment getItem(int position) {
        int screeningID = screeningList[position];
        // Ids of 0 or below give an empty page, and getScreenTitle gives a null title for them.
        if(screeningID <= 0) return new Fragment();

        Bundle args = new Bundle();
        args.putString("type", "screening");
        args.putInt("screening_id", screeningID);

        ListSimpleFragment fragment = new ListSimpleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getScreenTitle(int position) {
        int screeningID = screeningList[position];
        if(screeningID <= 0) return null;

        MovieScreening screening = DataVault.getMovieScreening(screeningID);
        // The screening and its movie must be held in DataVault, because neither lookup result is
        // checked for null.
        Movie m = DataVault.getMovie(screening.getMovieID());


        return m.getTitle();
    }

    @Override
    public int getCount() {
        // Entries of 0 or below still count as pages.
        return screeningList.length;
    }
}
