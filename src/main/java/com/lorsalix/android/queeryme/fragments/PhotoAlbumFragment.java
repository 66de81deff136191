/*
 * Pages through the photos of one album with a depth transition and a position counter. onCreate
 * reads the album id from the arguments, builds the adapter from the shared database, and sets the
 * action bar title to the adapter's album title. onCreateView attaches the adapter and listener.
 * Each page selection updates the counter text.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.adapters.PhotoAlbumSlideAdapter;
import com.lorsalix.android.queeryme.ui.DepthPageTransformer;

public class PhotoAlbumFragment extends MetaFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private Database mDb;
    private PhotoAlbumSlideAdapter mPagerAdapter;
    private int mAlbum;
    private TextView mText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDb = Database.getSingleton(this.getActivity().getApplicationContext());
        mAlbum = getArguments().getInt("albumid");
        mPagerAdapter = new PhotoAlbumSlideAdapter(mDb, mAlbum, getChildFragmentManager());
        getActivity().getActionBar().setTitle(mPagerAdapter.getAlbumTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_album, container, false);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setPageTransformer(true, new DepthPageTransformer());

        mPager.setAdapter(mPagerAdapter);
        mText = (TextView) v.findViewById(R.id.detailText);
        mPager.setOnPageChangeListener(this);
        // Fills the counter for the first page, which is shown before any swipe; mText must
        // already be found at this point.
        onPageSelected(0);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.track("Photo Album");
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Shows a 1-based position: index 2 of 5 pages reads "3 / 5".
     */
    public void onPageSelected(int pos) {
        mText.setText((pos + 1) + " / " + mPagerAdapter.getCount());
    }

}
