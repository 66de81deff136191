/*
 * Lists the businesses of one category and lets the user refresh them or switch to a map. The
 * category comes from the "cat" argument, and BizAdapter reads the matching rows from the shared
 * database. A swipe-to-refresh starts a BizLoadTask, which shows a progress dialog, runs an RSS
 * reader from the business reader factory on a background thread, and then calls loadFinished.
 * loadFinished swaps in a new adapter, stops the refresh spinner and stores the finish time under
 * "last_biz_load". The map button records the map preference and replaces this screen with
 * BizMapFragment.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.RSSReaderFactory;
import com.lorsalix.android.queeryme.db.BizAdapter;
import com.lorsalix.android.queeryme.db.BizRSSReader;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.db.RSSReader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.HeaderListView;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.quantcast.measurement.service.QuantcastClient;

/**
 * Display a list of business items.
 * 
 */
public class BizListFragment extends CityAdFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
	protected String TAG = "BizListFragment";
    protected MainActivity mParent;
    protected BizListFragment mContext = this;

	protected HeaderListView mList;
	protected SwipeRefreshLayout mSwiper;
	protected BizAdapter mAdapter;
    protected RSSReaderFactory mBizReaderFactory;
	/**
	 * Category id; it stays 0 when the fragment has no arguments.
	 */
	protected int mCat;
	
    @Override
    public void 
    onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
    	mParent = (MainActivity)getActivity();
    	
        Bundle b = getArguments();
        if (b != null)        
        	mCat = b.getInt("cat");
        
        // mDb is declared in a parent class and is shared by the reader factory and the adapters.
        mDb = Database.getSingleton(getActivity().getApplicationContext());

        // A failure to start the measurement session is logged and does not stop the fragment from
        // loading.
        try { QuantcastClient.beginSessionWithApiKey(getActivity(), Common.QUANTCAST_API_KEY); }
        catch (Exception e) { Log.e(TAG, "Quantcast failure", e); }

        // Each refresh asks this factory for a new reader, so readers are not reused.
        mBizReaderFactory = new BizRSSReader(mDb);
    }

    @Override
    public View 
    onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
    {    	
    	View v = inflater.inflate(R.layout.fragment_biz_list, parent, false);

    	mList = (HeaderListView)v.findViewById(R.id.bizList);
    	mSwiper = (SwipeRefreshLayout)v.findViewById(R.id.bizSwipe);
    	mSwiper.setOnRefreshListener(this);
    	
    	RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.bizListAd);
    	initAds(rl);

    	// The adapter reads the category's businesses as it is made, so this shows data already in
    	// the database.
    	mAdapter = new BizAdapter(getActivity(), mDb, mCat);
		mList.setAdapter(mAdapter);
		
    	mList.setId(8363743);
    	
    	ImageButton ib = (ImageButton)v.findViewById(R.id.mapButton);
    	ib.setOnClickListener(this);
    	
    	setupCity(v);

    	return v;
    }

    @Override
    public void 
	onClick(View v)
	{
		if (v.getId() == R.id.mapButton)
		{
			// Records that the user chose the map view before switching to it.
			mParent.setPreferMap(true);

			BizMapFragment fragment = new BizMapFragment();
			Bundle args = new Bundle();
			args.putInt("cat", mCat);
			// The map receives the same category and title as this list.
			args.putString("title", mMetaTitle);
			fragment.setArguments(args);

			FragmentManager fm = mParent.getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("bizmap").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();	
        }
	}

	@Override
	public void
	onRefresh() 
	{
		Log.e(TAG, "Refresh the businesses!");
	
		// A new task is made for every refresh, because an AsyncTask instance can be executed only
		// once.
		new BizLoadTask().execute();
	}
	
	@Override
	public void
	onStart()
	{
		super.onStart();
		
		Log.e(TAG, ">>> onStart <<<");
	}
	
	@Override
	public void
	onStop()
	{
		super.onStop();
		
		Log.e(TAG, ">>> onStop <<<");
	}
	
    class BizLoadTask extends AsyncTask<Void, Integer, Boolean> implements LoadingProgressCallback
    {
    	private SimpleProgressDialog progress;
    	
  	    @Override
  	    protected Boolean 
  	    doInBackground(Void... params) 
  	    {
  	    	// The reader runs synchronously on the background thread; the task ends when run
  	    	// returns.
  	    	RSSReader reader = mBizReaderFactory.createRSSReader();
  	    	
   		 	reader.setOnProgress(this);
   		 	
   		 	reader.run();
   		 	
  	    	// The result is always true and onPostExecute does not look at it.
  	    	return true;
	    }
    	
	    @Override
	    protected void
	    onPreExecute() 
	    {
	    	// Created on the UI thread before the background work starts, and dismissed in
	    	// onPostExecute.
	    	progress = new SimpleProgressDialog(mParent);
	    	progress.show();
	    }
	    
	    @Override 
	    public void
	    setProgress(int value, int total, String msg) { }
	    
	    @Override
	    protected void 
	    onProgressUpdate(Integer... values) 
	    {
	    }

	    @Override
	    protected void
	    onPostExecute(Boolean result)
	    {
	    	progress.dismiss();
	    	// Runs on the UI thread, so loadFinished can touch the views directly.
	    	loadFinished();
	    }
    }

	protected void
	loadFinished()
	{
		Log.e(TAG, "Biz load finished.");

        // BizAdapter reads the businesses only when made, so a new one shows the newly loaded data.
        mList.setAdapter(mAdapter = new BizAdapter(getActivity(), mDb, mCat));
        // Turns off the swipe spinner that the refresh gesture started.
        mSwiper.setRefreshing(false);

		// Completion time in milliseconds since the epoch, stored under "last_biz_load".
		long now = System.currentTimeMillis();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mParent);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_biz_load", now);
		editor.commit();
	}

    @Override
    public void
    onResume()
    {
    	super.onResume();
    	track("Business List");
    }
}
