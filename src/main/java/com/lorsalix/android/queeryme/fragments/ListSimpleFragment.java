/*
 * Shows one item's details in a non-scrolling list, using an adapter picked in onCreate from the
 * "type" argument and the matching id argument. In onStart an empty PrideListAdapter is asked to
 * load with this fragment, and dataSetChanged tells it the refresh is complete. Unlike the
 * scrolling list there is no spinner, switch, paging or click handling.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.ArticleAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.EventAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.HotelAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MovieAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MovieScreeningAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PrideListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.SponsorAdapter;

/**
 * A fragment to hold a nonscrolling list of stuff
 */
public class ListSimpleFragment extends Fragment implements
        DataVault.DataSetNotifier {

	protected String TAG = "ListSimpleFragment";
	protected ListAdapter adapter;
	protected ListView theList;

	String listType="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Each type reads its own id argument, such as "event_id" for "event"; a type that matches
        // no branch leaves adapter unset.
        listType = getArguments().getString("type");

        if (listType.equals("event")) {
            int evID = getArguments().getInt("event_id");
            adapter = new EventAdapter(getActivity(), evID);
        } else if (listType.equals("article")) {
            int aID = getArguments().getInt("article_id");
            adapter = new ArticleAdapter(getActivity(), aID);
        } else if (listType.equals("sponsor")) {
            int sID = getArguments().getInt("sponsor_id");
            adapter = new SponsorAdapter(getActivity(), sID);
        } else if (listType.equals("hotel")) {
            int hID = getArguments().getInt("hotel_id");
            adapter = new HotelAdapter(getActivity(), hID);
        } else if (listType.equals("movie")) {
            int movieID = getArguments().getInt("movie_id");
            adapter = new MovieAdapter(getActivity(), movieID);
        } else if (listType.equals("screening")) {
            int screeningID = getArguments().getInt("screening_id");
            adapter = new MovieScreeningAdapter(getActivity(), screeningID);
        }

	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

		View v = inflater.inflate(R.layout.fragment_list_simple, group, false);

		theList = (ListView)v.findViewById(R.id.the_list);
		theList.setAdapter(adapter);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    }
	
    /**
     * Only logs; nothing in this fragment calls it.
     */
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
    }

	@Override
    public void onStart() {
        super.onStart();

        // if there are no posts, try to get them now
        int num = adapter.getCount();
        if (num == 0) {
            if (adapter instanceof PrideListAdapter) {
                PrideListAdapter ls = (PrideListAdapter)adapter;
                // The result is ignored because this layout has no spinner to start.
                if (ls.loadItems(this)) {
                }
            }
        }
    }

	@Override
    public void onStop() {
        super.onStop();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    public void onResume() {
        super.onResume();

	}

    /**
     * Called as the DataVault.DataSetNotifier; only PrideListAdapter adapters are told the refresh
     * is complete.
     */
    @Override
    public void dataSetChanged(String name) {
        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)adapter;
            ls.refreshComplete();
        }
    }
}
