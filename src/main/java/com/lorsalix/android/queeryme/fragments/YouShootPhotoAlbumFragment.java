/*
 * Pages through the photos of one album in a ViewPager with a depth transition, and shows an "n /
 * total" counter. The album id comes from the "albumid" argument. onCreate builds the adapter and
 * takes the action-bar title from it, before onCreateView attaches the adapter to the pager. Page
 * changes update the counter.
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
import com.lorsalix.android.queeryme.fragments.adapters.YouShootAlbumSlideAdapter;
import com.lorsalix.android.queeryme.ui.DepthPageTransformer;

public class YouShootPhotoAlbumFragment extends MetaFragment implements ViewPager.OnPageChangeListener {
		
	 private ViewPager mPager;
	 private YouShootAlbumSlideAdapter mPagerAdapter;
	 private TextView mText;
	 private int mAlbum;
	 private Database mDb;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     // The single shared Database, built from the application context so it does not hold this
	     // activity.
	     mDb = Database.getSingleton(getActivity().getApplicationContext());
	     mAlbum = getArguments().getInt("albumid");
		 // The child fragment manager is used because the page fragments are nested inside this
		 // fragment.
		 mPagerAdapter = new YouShootAlbumSlideAdapter(mAlbum,getChildFragmentManager());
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
	      onPageSelected(0); // Make sure image count text is correct.
	      return v;
	  }
	 
	  @Override
	  public void onResume() {
	      super.onResume();
	      // Reports the screen on every resume through MetaFragment's track.
	      track("Photo Album");
	  }
	  		
	  public void onPageSelected(int pos) {
		  // pos starts at 0, so the first of 12 photos shows "1 / 12".
		  mText.setText((pos + 1) + " / " + mPagerAdapter.getCount());
	  }
	
	  /**
	   * Required by the listener interface; scrolling needs no handling here.
	   */
	  public void onPageScrolled(int pos, float off, int offpx) {}
	  public void onPageScrollStateChanged(int state) {}

}
