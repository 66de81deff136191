/*
 * Shows a swipeable pager of sponsor pages through SponsorSlideAdapter, built from the
 * "sponsor_list" id array in the arguments, or from the single "sponsor_id" when no list is given.
 * The view opens on the page whose id matches sponsor_id, and each page selection puts that page's
 * title in the action bar. The first resume shows a one-time swipe hint, remembered through a
 * "swipe_hint" preference.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.SponsorSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class SponsorFragment extends MetaFragment implements  ViewPager.OnPageChangeListener {

	private SponsorSlideAdapter adapter;
	private ViewPager mPager;
	private int startID = 0;
	private int[] sponsorList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Arguments are required here; getInt returns 0 when sponsor_id is absent.
		startID = getArguments().getInt("sponsor_id");

		if (getArguments().containsKey("sponsor_list")){

			sponsorList = getArguments().getIntArray("sponsor_list");	
		} else {
			sponsorList = new int[1];
			sponsorList[0] = startID;
		}
		// Child fragment manager, because the pages are fragments nested inside this one.
		adapter = new SponsorSlideAdapter(sponsorList, this.getChildFragmentManager());

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				com.lorsalix.android.queeryme.R.layout.fragment_paged, container,
				false);

		mPager = (ViewPager) v
				.findViewById(com.lorsalix.android.queeryme.R.id.pager);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);

		// If startID is not in the list, the pager stays on page 0; for example, list {7, 3, 9}
		// with startID 3 opens page 1.
		int start = 0;

		// start on the page of the requested sponsor
		for (int i = 0; i < sponsorList.length ; i++) {
			if (sponsorList[i] == startID){

				start = i;
				break;
			}
		}
		mPager.setCurrentItem(start);

		return v;

	}

	@Override
	public void onResume(){
		super.onResume();
		track("Event Page");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.TheMainActivity);
		// Only the presence of the key matters; the stored value 1 is never read here.
		if (!prefs.contains("swipe_hint")){
			Utils.showOKDialog(MainActivity.TheMainActivity, 
					"Hint", "You can swipe left and right to flip through additional information in this view.",
					null);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("swipe_hint", 1);
			editor.commit();
		}



	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int pos) {
		this.getActivity().getActionBar().setTitle( adapter.getScreenTitle(pos));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


}
