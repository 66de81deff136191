/*
 * Pages through stories by id. Each page is a new ListSimpleFragment whose arguments carry type
 * "article" and the story id at that position. getScreenTitle looks up the same id in DataVault,
 * and getCount is the array length, so page, title and count all map position pos onto
 * idList[pos].
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

/**
 * One ListSimpleFragment page per story id, in the order given.
 */
public class ArticleSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {

	private final String TAG = "ArticleSlideAdapter";
	private int[] idList;

	public ArticleSlideAdapter(int[] storyIds, FragmentManager fm) {
		super(fm);
		// The caller's array is kept as is, without a copy.
		idList = storyIds;
	}

	@Override
	public Fragment getItem(int pos) {
		Bundle b = new Bundle();
		b.putString("type", "article");
		// The key name pairs with the "article" type, as "hotel_id", "movie_id" and "sponsor_id"
		// do in the hotel, movie and sponsor adapters.
		b.putInt("article_id", idList[pos]);

		ListSimpleFragment fragment = new ListSimpleFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public String getScreenTitle(int pos) {
		return DataVault.getArticle(idList[pos]).getTitle();
	}

	/**
	 * The story id shown at a position (not PagerAdapter.getItemId).
	 */
	public int getItemID(int pos) {
		return idList[pos];
	}

	@Override
	public int getCount() {
		return idList.length;
	}
}
