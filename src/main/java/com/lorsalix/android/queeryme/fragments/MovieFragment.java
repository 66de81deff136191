/*
 * Builds a swipeable pager of movie pages from the fragment arguments. onCreate reads the starting
 * movie id and an optional id list, falls back to a one-item list, and hands the list to
 * MovieSlideAdapter. onCreateView attaches that adapter and opens the pager at the position of the
 * starting id. Each page selection sets the action bar title from the adapter. On every resume the
 * fragment records a page view and shows a one-time swipe hint, which is remembered in the default
 * shared preferences.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.MovieSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class MovieFragment extends MetaFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private MovieSlideAdapter adapter;
    /**
     * Id of the movie to open first; it is the only entry of movieList when the arguments carry no
     * list.
     */
    private int startID = 0;
    private int[] movieList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startID = getArguments().getInt("movie_id");

        if (getArguments().containsKey("movie_list")) {
            movieList = getArguments().getIntArray("movie_list");
        } else {
            // Without a movie_list argument the pager holds just the starting movie, so there is
            // nothing to swipe to.
            movieList = new int[1];
            movieList[0] = startID;
        }

        adapter = new MovieSlideAdapter(movieList, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);

        // Takes the first index holding startID; if the id is absent, e.g. list {7, 9} with start
        // id 4, the pager opens at index 0.
        int start = 0;
        for (int i = 0; i < movieList.length; ++i) {
            if (movieList[i] == startID) {
                start = i;
                break;
            }
        }
        mPager.setCurrentItem(start);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.track("Movie Page");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
        // Only the presence of swipe_hint is checked, never its value, so storing it once
        // suppresses the hint here and in the screening pager, which checks the same key.
        if (!prefs.contains("swipe_hint")) {
            Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("swipe_hint", 1);
            editor.commit();
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called by the pager when a page becomes selected; the adapter supplies the title for that
     * position.
     */
    public void onPageSelected(int pos) {
        getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
    }

}
