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

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.refreshComplete();
		track("Publication List");
	}
}
