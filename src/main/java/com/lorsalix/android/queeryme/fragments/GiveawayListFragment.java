/*
 * Lists the giveaways from the local database with the earliest end first, and opens the entry
 * screen for a tapped row. The adapter starts empty and is filled only by populateGiveawayList.
 * That runs on each resume, and again after a swipe has reloaded the giveaways in the background.
 * The ad slot is set up through AdFragment.
 */
package com.lorsalix.android.queeryme.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.db.GiveawayListAdapter;
import com.lorsalix.android.queeryme.db.GiveawayListItem;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;

/**
 * The giveaways of the current city; the light shows whether the user has entered one. A row opens
 * the entry screen; a swipe reloads the city's giveaways.
 */
public class GiveawayListFragment extends AdFragment
	implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = "GiveawayListFragment";
	private GiveawayListAdapter mListAdapter;
	private SwipeRefreshLayout swiper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mDb is the field inherited from AdFragment.
		mDb = Database.getSingleton(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_app_list, container, false);
		swiper = (SwipeRefreshLayout)v.findViewById(R.id.apps_swipe);
		swiper.setOnRefreshListener(this);
		initAds((RelativeLayout)v.findViewById(R.id.appsAd));

		ListView theList = (ListView)v.findViewById(R.id.apps_list);
		mListAdapter = new GiveawayListAdapter(getActivity(), new ArrayList<GiveawayListItem>());
		theList.setAdapter(mListAdapter);
		theList.setOnItemClickListener(this);
		return v;
	}

	private void populateGiveawayList() {
		// Clearing first makes each call a full rebuild, so repeated resumes and refreshes do not
		// duplicate rows.
		mListAdapter.clear();
		// The left join keeps giveaways the user has not entered. For those, m.id is null, which
		// the status below turns into 0.
		Cursor c = mDb.mDb.rawQuery("SELECT g._id, g.name, g.flightBegin, g.flightEnd, g.synopsis, g.imageURL, g.productID, m.id"
				+ " FROM Giveaway g LEFT JOIN MyGiveaways m ON m.id = g._id ORDER BY g.flightEnd", null);
		while (c.moveToNext()) {
			GiveawayListItem item = new GiveawayListItem();
			item.id = c.getInt(0);
			item.title = Utils.escapeEdgeHTML(c.getString(1));
			// The time is the two flight dates joined: begin "A" and end "B" give "A - B".
			item.time = Utils.cleanupTextField(c.getString(2)) + " - " + Utils.cleanupTextField(c.getString(3));
			item.summary = Utils.escapeEdgeHTML(c.getString(4));
			item.image = Utils.cleanupTextField(c.getString(5));
			item.productID = Utils.cleanupTextField(c.getString(6));
			// 0 (blue) not entered yet, 1 (green) entered.
			item.status = c.isNull(7) ? 0 : 1;
			mListAdapter.add(item);
		}
		c.close();
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		populateGiveawayList();
		track("Giveaway List");
	}

	@Override
	public void onRefresh() {
		// The spinner is turned on here and off only in onPostExecute, after the list has been
		// rebuilt from what loadGiveaways stored.
		swiper.setRefreshing(true);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Loading runs off the main thread. The database is read back into the list
				// afterwards, on the main thread.
				MainActivity.loadGiveaways(mDb);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				populateGiveawayList();
				swiper.setRefreshing(false);
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiveawayEntryFragment fragment = new GiveawayEntryFragment();
		Bundle args = new Bundle();
		// The entry screen gets the giveaway's database id as "giveid". The row position is used
		// only to find the item.
		args.putInt("giveid", mListAdapter.getItem(position).id);
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("giveaway")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
}
