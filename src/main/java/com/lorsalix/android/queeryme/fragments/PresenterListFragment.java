/*
 * Shows the conference presenters as a sectioned HeaderListView fed by a PresenterAdapter over the
 * shared database. A new list and adapter are built each time the view is created, and each resume
 * reports the "Presenter List" screen.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.db.PresenterAdapter;
import com.lorsalix.android.queeryme.ui.HeaderListView;

/**
 * The conference presenters in A-Z sections; a row opens the presenter.
 */
public class PresenterListFragment extends MetaFragment {
	private final String TAG = "PresenterListFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		HeaderListView list = new HeaderListView(getActivity());
		list.setAdapter(new PresenterAdapter(getActivity(), Database.getSingleton(getActivity().getApplicationContext())));
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		track("Presenter List");
	}
}
