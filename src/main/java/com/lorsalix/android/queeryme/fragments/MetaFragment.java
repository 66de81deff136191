/*
 * Base fragment that keeps an activity title and sends Google Analytics screen views. onCreate
 * records the host only when it is a MainActivity and takes the title from the "title" argument,
 * keeping Common.APPLICATION when there are no arguments; onResume reapplies that title, and
 * setTitle changes it at once.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.screens.MainActivity;

public abstract class MetaFragment extends Fragment {
	protected MainActivity mMain;
	protected String mMetaTitle = Common.APPLICATION;

	/***********************************************************
	 * onCreate
	 ***********************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity main = getActivity();
		// A host of any other type leaves mMain null, which makes track do nothing.
		if (main instanceof MainActivity)
			mMain = (MainActivity)getActivity();
		else
			mMain = null;
		
		Bundle bundle = getArguments();
		// If arguments exist without a "title" entry, getString yields null and replaces the
		// default.
		if (bundle != null)
			mMetaTitle = bundle.getString("title");
	}
	
	/***********************************************************
	 * Broadcast
	 ***********************************************************/
	public void broadcast(String param, int data) {
		
	}
	
	/***********************************************************
	 * setTitle
	 ***********************************************************/
	public void setTitle(String title) {
		mMetaTitle = title;
		getActivity().setTitle(mMetaTitle);
	}
	
	/***********************************************************
	 * onResume
	 ***********************************************************/
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume so the title is restored when this fragment returns to the
		// front.
		getActivity().setTitle(mMetaTitle);
	}
	
	/***********************************************************
	 * track
	 * 
     * Because this is all in a helper class providing services
     * to every fragment in the app, you must provide the "name" 
     * of the screen to properly track screen views in GA
	 ***********************************************************/
	protected void track(String name) {
		if (mMain == null)
			return;
		
		// The screen name is set on the tracker before each hit, so the AppView hit is recorded
		// under the given name.
		Tracker tracker = mMain.getTracker();
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
