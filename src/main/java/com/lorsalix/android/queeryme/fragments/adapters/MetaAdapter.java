/*
 * Gives list adapters default answers: no city bar, option switch, buttons or hero image, a Meta
 * title, refreshable, and a list that never expands. Subclasses override only what differs and
 * supply their own loading, rows and selection.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;

public abstract class MetaAdapter extends ArrayAdapter<Object> implements PrideListAdapter {

	private final String TAG = "MetaListAdapter";	
	private Activity main;
	private int category = 0;

	public MetaAdapter(Activity act) {
		// Backed by a new empty list and no layout resource, so subclasses fill it with add and
		// render every row in their own getView.
		super(act,0,new ArrayList<Object>());
		main = act;
	}

	public boolean showCityBar() {
		return false;
	}

	public boolean showOption1() {
		return false;
	}

	public boolean showButton(String id) {
		return false;
	}
	
	public void buttonClicked(String id) {
	}
	
	public String getOption1Text() {
		return "";
	}

	public String getListTitle() {
		return "Meta";
	}

	/**
	 * Subclasses whose content cannot be refetched override this to return false.
	 */
	public boolean isRefreshable() {
		return true;
	}

	public boolean expandList(DataVault.DataSetNotifier fragment, int count) {
		return false;
	}

	public boolean hasHero() {
		return false;
	}

	public void loadHero(ImageView iv, int width_dp, int height_dp) {
		// no-op
	}

	public void option1Changed(boolean selected) {
	}
	
	public void onResume(DataVault.DataSetNotifier fragment) {
		
	}

}
