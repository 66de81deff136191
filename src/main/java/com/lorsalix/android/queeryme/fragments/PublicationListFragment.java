package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.PublicationListAdapter;

/**
 * The publication issues as cards; the issue list is fetched when none is stored.
 */
public class PublicationListFragment extends MetaFragment implements DataVault.DataSetNotifier {
	private final String TAG = "PublicationListFragment";
	private PublicationListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		RecyclerView list = new RecyclerView(getActivity());
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new PublicationListAdapter(getActivity());
		mAdapter.setPublicationList(DataVault.getPublicationList());
		list.setAdapter(mAdapter);
		if (!DataVault.hasPublications())
			mAdapter.refreshItems(this);
		return list;
	}

	@Override
	public void dataSetChanged(String name) {
		mAdapter.refreshComplete();
	}

	/**
	 * A page of the issue being loaded is stored: its card shows the progress.
	 */
	public void pageLoaded(int pubID) {
		int position = mAdapter.getPublicationPosition(pubID);
		if (position >= 0)
			// With a payload the card keeps its holder, which a tap's stop dialog may hold.
			mAdapter.notifyItemChanged(position, "progress");
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.refreshComplete();
		track("Publication List");
	}
}
