/*
 * Backs a pager of sponsor pages: the count is the id array's length, each page is a new
 * ListSimpleFragment given type "sponsor" and its position's id, and the title comes from that
 * sponsor's stored name.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

/**
 * One ListSimpleFragment page per sponsor id, in the order given.
 */
public class SponsorSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {

	private final String TAG = "SponsorSlideAdapter";
	private int[] idList;

	/**
	 * The array is kept as passed, not copied, so positions map straight to its indices.
	 */
	public SponsorSlideAdapter(int[] ids, FragmentManager fm) {
		super(fm);
		idList = ids;
	}

	@Override
	public Fragment getItem(int pos) {
		Bundle b = new Bundle();
		b.putString("type", "sponsor");
		b.putInt("sponsor_id", idList[pos]);

		ListSimpleFragment fragment = new ListSimpleFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public String getScreenTitle(int pos) {
		return DataVault.getSponsor(idList[pos]).getName();
	}

	@Override
	public int getCount() {
		return idList.length;
	}
}
