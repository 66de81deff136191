/*
 * Lists conference tracks read from the local ConferenceTracks table, refreshing that table from a
 * network XML feed. On the first resume, while tracksLoaded is false, it shows a progress dialog
 * and starts TracksLoadTask. That task parses the feed into the database in the background, then
 * loadFinished marks the data loaded, rebuilds the list from the table and dismisses both the
 * dialog and the swipe spinner. Later resumes reload only from the database, and swipe-to-refresh
 * reruns the network task. Tapping a track opens a ListFragment with that track's conference
 * schedule.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.db.ConferenceTracksListAdapter;
import com.lorsalix.android.queeryme.db.ConferenceTracksListItem;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.ConferenceTrackParser;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.ArrayList;

public class ConferenceTracksListFragment extends AdFragment implements AdapterView.OnItemClickListener,
SwipeRefreshLayout.OnRefreshListener {
	protected String TAG = "ConferenceTracksListFragment";
    
	protected Activity mParent;
    private SimpleProgressDialog mProgress;

    protected ListView theList;
    protected ConferenceTracksListAdapter mListAdapter;
    protected SwipeRefreshLayout swiper; 
    /**
     * Items are added through mListAdapter.add, not through this field.
     */
    private ArrayList<ConferenceTracksListItem> trackList;
        
    protected ConferenceTracksListFragment mContext = this;
	/**
	 * False until the first network load completes; onResume uses it to choose between a network
	 * fetch and a plain database reload.
	 */
	public boolean tracksLoaded = false;
	
    /** 
     * Fragment constructor. Nothing much to do here...
     */
    public ConferenceTracksListFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mParent = getActivity();
    	mDb = Database.getSingleton(getActivity().getApplicationContext());
	
    	// Start the QuantCast session
    	try {
    		// Failures are only logged, so the analytics session cannot stop the screen from
    		// opening.
    		QuantcastClient.beginSessionWithApiKey(getActivity(), Common.QUANTCAST_API_KEY);
        } catch (Exception e) {
          Log.e(TAG, "Quantcast failure", e);
        }
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                    Bundle savedInstanceState) {        
        View v = inflater.inflate(R.layout.fragment_hotel_list, parent, false);

        // set up the swipe-to-refresh capability
    	swiper = (SwipeRefreshLayout)v.findViewById(R.id.hotels_swipe);
    	swiper.setOnRefreshListener(this);
    	
        theList = (ListView)v.findViewById(R.id.hotels_list);

        // set up the ad display
        initAds((RelativeLayout)v.findViewById(R.id.hotelsAd));
        
        // set up the list
        trackList = new ArrayList<ConferenceTracksListItem>();
        mListAdapter = new ConferenceTracksListAdapter(mParent, trackList);
        theList.setAdapter(mListAdapter);

        theList.setOnItemClickListener(this);	        
        return v;
    }	
  
    // Load all of the conference tracks from the database into the list adapter.
    private void populateTrackList() {
    	trackList = new ArrayList<ConferenceTracksListItem>();

		// Column 0 is the track id and column 1 its name, in displayOrder order. An empty table
		// leaves the list empty.
		Cursor cursor = mDb.mDb.rawQuery("SELECT _id, name FROM ConferenceTracks ORDER BY displayOrder", 
				new String[0]);
		while(cursor.moveToNext()) {
			int track_id = cursor.getInt(0);
			String name = cursor.getString(1);
			mListAdapter.add(new ConferenceTracksListItem(track_id, name));
		}	
		// Closes the cursor once every row has been copied into adapter items.
		cursor.close();
    }

	/**
	 * Task for updating the conference tracks from the network.
	 * 
	 *
	 */
	class TracksLoadTask extends AsyncTask<Void,Integer,Boolean> {
	
		@Override
		protected Boolean doInBackground(Void... params) {
			// load that xml
			ConferenceTrackParser parser = new ConferenceTrackParser();
			parser.setDatabase(mDb);
			// The feed URL is built from Common.XML_VERSION and Common.APPLICATION_ID, and the
			// parser writes its results through mDb.
			parser.setUrl("http://www.appmaker.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_conference_tracks.xml");
			parser.run();
			
			// Always reports true; onPostExecute ignores the result and calls loadFinished either
			// way.
			return true;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so loadFinished may touch the list and dialogs
			// directly.
			loadFinished();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The schedule of that track, shown as the conference schedule is from the menu.
		ConferenceTracksListItem item = mListAdapter.getItem(position);
		Bundle args = new Bundle();
		// The schedule ListFragment receives type "conference_schedule", the track name as title,
		// "All" as menuvar1 and the track id as a string in menuvar2. For track id 7 that is
		// menuvar2 "7" and back stack entry "track_7".
		args.putString("type", "conference_schedule");
		args.putString("title", item.name);
		args.putString("menuvar1", "All");
		args.putString("menuvar2", "" + item.id);
		ListFragment fragment = new ListFragment();
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("track_" + item.id)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public void onRefresh() {
		Log.e(TAG,"Refresh the conference tracks!");
		// Keeps the swipe spinner visible until loadFinished turns it off.
		swiper.setRefreshing(true);
		new TracksLoadTask().execute();		
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		Log.e(TAG,">>> onStart <<<");
	}
	
	@Override 
	public void onStop() {
		super.onStop();
		Log.e(TAG,">>> onStop <<<");
	}	

	@Override 
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,">>> onDestroy <<<");
	}	
	
	@Override 
	public void onResume() {
		super.onResume();
		Log.e(TAG,">>> onResume <<<");
		
		// load the tracks, if needed
		if (!tracksLoaded) {
	    	// A blocking dialog is shown only for the first load; later refreshes rely on the
	    	// swipe spinner.
	    	mProgress = new SimpleProgressDialog(mParent);
	    	mProgress.show();
	    	
			new TracksLoadTask().execute();
		} else {
			// refresh the list adapter
			mListAdapter.clear();
			// The adapter was cleared first, because populateTrackList appends rows and would
			// otherwise duplicate them.
			populateTrackList();
	    	mListAdapter.notifyDataSetChanged();
		}		
		// Reports the screen to tracking under the name "Hotel List".
		track("Hotel List");
	}
	
	protected void loadFinished() {	
		Log.e(TAG,"Conference tracks load finished.");
		tracksLoaded = true;
		
		// Clearing before repopulating keeps each track listed once after every reload.
		mListAdapter.clear();
		populateTrackList();
		mListAdapter.notifyDataSetChanged();
		
		// The null check skips the dismiss when no dialog was created.
		if (mProgress!=null) mProgress.dismiss();
		swiper.setRefreshing(false);
	}

}
