/*
 * Shows a list of apps read from the local App table, which a background task fills by fetching an
 * XML feed into the database through AppParser. The first onResume shows a progress dialog and
 * starts that task. Later resumes only re-read the table, and swipe-to-refresh starts the task
 * again. When the task finishes, appsLoaded marks the data loaded, refills the adapter from the
 * database, dismisses the dialog and stops the swipe indicator. Tapping an entry opens the store
 * listing for that app's Android id.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.AppsListAdapter;
import com.lorsalix.android.queeryme.db.AppsListItem;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.AppParser;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.ArrayList;

public class AppsListFragment 
    extends AdFragment
    implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    protected String TAG = "AppsListFragment";
    protected AppsListFragment mContext = this;
    
    protected ListView theList;
    /**
     * Becomes true after the first fetch completes; from then on resumes read only the database.
     */
    public boolean appsLoaded = false;
    protected Activity mParent;
    protected AppsListAdapter mListAdapter;
    protected SpinnerAdapter mSpinnerAdapter;
    protected SwipeRefreshLayout swiper;
    
    /**
     * Created once and never cleared. If the fragment resumes again before the first fetch
     * finishes, the else branch runs and shows whatever the table already holds.
     */
    private SimpleProgressDialog mProgress;
    private String mMenuVar1;
    private String mMenuVar2;
    private String mMenuVar3;
    private int mPrevTotalItemCount;
    private ArrayList<AppsListItem> appsList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mParent = getActivity();
        mDb = Database.getSingleton(
            getActivity().getApplicationContext()
        );
        
        // The fragment must be created with an arguments Bundle; otherwise getArguments returns
        // null and these calls throw.
        mMenuVar1 = getArguments().getString("menuvar1");
        mMenuVar2 = getArguments().getString("menuvar2");
        mMenuVar3 = getArguments().getString("menuvar3");
        
        
        // A failure to start the analytics session is logged, and onCreate carries on.
        try {
            QuantcastClient.beginSessionWithApiKey(getActivity(),Common.QUANTCAST_API_KEY);
        } catch (Exception e) {
            Log.e(TAG,"Quantcast failure",e);
        }
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,
        Bundle savedInstanceState) {
    
            View v = inflater.inflate(R.layout.fragment_app_list,container,false);
    
            swiper = (SwipeRefreshLayout)v.findViewById(R.id.apps_swipe);
            swiper.setOnRefreshListener(this);
            
            theList = (ListView)v.findViewById(R.id.apps_list);
            
            initAds((RelativeLayout)v.findViewById(R.id.appsAd));
            
            // The adapter starts empty and is filled later by onResume or appsLoaded.
            appsList = new ArrayList<AppsListItem>();
            mListAdapter = new AppsListAdapter(mParent,appsList);
            theList.setAdapter(mListAdapter);
            theList.setOnItemClickListener(this);
            
            return v;
    }
    
    private void populateAppsList() {
        appsList = new ArrayList<AppsListItem>();
        // Adds rows straight into the adapter, so callers clear it first and call
        // notifyDataSetChanged afterwards, as both call sites do. Rows whose AndroidID is null or
        // the literal text "null" are skipped.
        String queryString = "SELECT _id, AndroidID, title, type, alpha FROM App ORDER BY alpha";
        Cursor cursor = mDb.mDb.rawQuery(queryString,new String[]{});
        while(cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String androidID = Utils.escapeEdgeHTML(cursor.getString(1));
            String title = Utils.escapeEdgeHTML(cursor.getString(2));
            if (androidID != null && !androidID.equals("null")) {
                mListAdapter.add(new AppsListItem(id,title,"",androidID));
            }
        }
        cursor.close();
    }
    
    @Override
    public void onRefresh() {
        Log.e(TAG,"Refresh the apps!");
        // The indicator stays on until appsLoaded turns it off when the task finishes.
        swiper.setRefreshing(true);
        new AppsLoadTask().execute();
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
        
        /**
         * Apps list is different because we need to touch RSS to actually get anything in.
         */
        if (!appsLoaded && mProgress == null) {
            // The progress dialog shows only on the first load, once; swipe refreshes use the
            // SwipeRefreshLayout indicator instead.
            mProgress = new SimpleProgressDialog(mParent);
            mProgress.show();
            new AppsLoadTask().execute();
        } else {
            mListAdapter.clear();
            populateAppsList();
            mListAdapter.notifyDataSetChanged();
        }
        
        track("Apps List");
    }
    class AppsLoadTask extends AsyncTask<Void,Integer,Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            AppParser parser = new AppParser();
            parser.setDatabase(mDb);
            // The feed URL is built from the XML version and application id constants.
            parser.setUrl("http://www.app-vendor.example/apps/" + Common.XML_VERSION + "/xml/"+ Common.APPLICATION_ID +"_otherapps.xml");
            parser.run();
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
            // onPostExecute runs on the UI thread, so appsLoaded can update the adapter and views
            // from here.
            appsLoaded();
        }
        
    }
    
    protected void appsLoaded() {
        Log.e(TAG,"apps load finished.");
        appsLoaded = true;
        mListAdapter.clear();
        populateAppsList();
        mListAdapter.notifyDataSetChanged();
        // Dismisses the dialog only if one was ever created.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // Turns the indicator off after both a swipe refresh and the first load.
        swiper.setRefreshing(false);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG,"Selected:"+position);
            
        AppsListItem item = (AppsListItem) mListAdapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing through the market scheme. If no activity handles it, the
        // exception is swallowed and the tap does nothing.
        intent.setData(Uri.parse("market://details?id="+item.androidID));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
