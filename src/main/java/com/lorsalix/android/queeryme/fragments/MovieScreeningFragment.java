/*
 * Builds a swipeable pager of screening pages in the same way as the movie pager, keyed by
 * screening ids instead of movie ids. onCreate takes the starting screening id and an optional id
 * list, which becomes a one-item list when absent, and gives it to MovieScreeningSlideAdapter.
 * onCreateView opens the pager at the starting id, and selecting a page sets the action bar title.
 * On resume the fragment records a page view and shows the shared swipe hint once.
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
import com.lorsalix.android.queeryme.fragments.adapters.MovieScreeningSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class MovieScreeningFragment extends MetaFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private MovieScreeningSlideAdapter adapter;
    /**
     * Screening to open first; it is also the sole list entry when no screening_list argument is
     * given.
     */
    private int startID = 0;
    private int[] screeningList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startID = getArguments().getInt("screening_id");

        if (getArguments().containsKey("screening_list")) {
            screeningList = getArguments().getIntArray("screening_list");
        } else {
            screeningList = new int[1];
            screeningList[0] = startID;
        }

        adapter = new MovieScreeningSlideAdapter(screeningList, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);

        // Linear search for the first position of startID; when it is missing, e.g. list {3, 5}
        // with id 8, position 0 is used.
        int start = 0;
        for (int i = 0; i < screeningList.length; ++i) {
            if (screeningList[i] == startID) {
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
        this.track("Movie Screening Page");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
        // Uses the same swipe_hint key as the movie pager, so whichever screen is shown first
        // consumes the one-time hint for both.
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
     * The title tracks the selected page, taken from the adapter by position.
     */
    public void onPageSelected(int pos) {
        getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
    }

}
