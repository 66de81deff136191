/*
 * Shows a scrolling, pull-to-refresh list whose adapter is picked in onCreate from the "type"
 * argument. When that adapter is a PrideListAdapter, the fragment hands it almost all behaviour:
 * the first load in onStart, pull refresh, loading more when the last row comes into view, item
 * taps, the map button, the option switch and activity results. The fragment passes itself to the
 * adapter's load, refresh and expand calls, and dataSetChanged stops the spinner and calls
 * refreshComplete. prevTotalItemCount is shared by onScroll, onRefresh and onStart so that more
 * rows are not requested twice at the same list length. The switch state is kept in default shared
 * preferences under the list type plus "_switch".
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.ArticleListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.BizListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.BlogListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.ConferenceEventListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.EventAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.EventListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.HotelListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.HubEventAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.HubEventListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MovieListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MovieScreeningListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MyPhotosAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PhotoAlbumListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PrideListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.SponsorListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.YouShootAlbumListAdapter;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to hold a list of items
 */
public class ListFragment extends AdFragment implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        DataVault.DataSetNotifier,
        AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	protected String TAG = "ListFragment";
	/**
	 * Set once in onCreate from the "type" argument; a type that matches no branch leaves it
	 * unset.
	 */
	protected ListAdapter adapter;
	protected ListView theList;
    protected SwipeRefreshLayout swiper;
    /**
     * List length at which onScroll last asked for more rows; onStart and onRefresh reset it to 0
     * so the next time the end is reached a new request is made.
     */
    private int prevTotalItemCount;

    /**
     * Set by openImageIntent to the file that each camera intent is told to write to, and kept
     * after the chooser starts.
     */
    public Uri outputFileUri;

	/**
	 * Assigned in onCreateView only when the adapter shows the city bar or option 1; onResume
	 * writes to it only when showCityBar is true, which is a case where it was assigned.
	 */
	protected TextView cityLabel = null;
    Switch listSwitch = null;
    /**
     * Starting state of the option switch: taken from a menu argument for some types, then
     * replaced by the stored preference for PrideListAdapter lists.
     */
    private boolean option1Default;
    /**
     * Besides choosing the adapter, this is the prefix of the preference key that holds the switch
     * state.
     */
    String listType="";

    /**
     * Assigned only when the adapter shows a "map" button; onClick tells it apart by reference.
     */
    ImageButton mapButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The menuvar arguments are strings; some types read "All" from them for the switch
        // default and others read numbers for a category or track.
        listType = getArguments().getString("type");
        String menuVar1 = getArguments().getString("menuvar1");
        String menuVar2 = getArguments().getString("menuvar2");
        String menuVar3 = getArguments().getString("menuvar3");

        if (listType.equals("blogs")) {
            adapter = new BlogListAdapter(getActivity());
        } else if (listType.equals("news")) {
            adapter = new ArticleListAdapter(getActivity(), getArguments().getInt("channel"));
        } else if (listType.equals("photoalbums")) {
            adapter = new PhotoAlbumListAdapter(getActivity());
        } else if (listType.equals("youshootalbums")) {
            adapter = new YouShootAlbumListAdapter(getActivity());
        } else if (listType.equals("myphotos")) {
            adapter = new MyPhotosAdapter(this);
        } else if (listType.equals("sponsors")) {
            adapter = new SponsorListAdapter(getActivity());
        } else if (listType.equals("hotels")) {
            adapter = new HotelListAdapter(getActivity());
        } else if (listType.equals("bizlist")) {
            int cat = getArguments().getInt("category");
            adapter = new BizListAdapter(getActivity(), cat);
        } else if (listType.equals("movies")) {
            adapter = new MovieListAdapter(getActivity());
        } else if (listType.equals("screenings")) {
            option1Default = false;
            // Only the exact string "All" turns the switch on; any other value leaves it off.
            if (menuVar1.equals("All")) option1Default = true;
            adapter = new MovieScreeningListAdapter(getActivity(), option1Default);
        } else if (listType.equals("hubevents")) {
            int hub_id = getArguments().getInt("hub_id");
            option1Default = false;
            if (menuVar2.equals("All")) option1Default = true;
            adapter = new HubEventListAdapter(getActivity(), hub_id, option1Default);
        } else if (listType.equals("hubevent")) {
            int evID = getArguments().getInt("event_id");
            adapter = new HubEventAdapter(getActivity(), evID);
        } else if (listType.equals("events")) {
            // A missing or non-numeric menuvar1 leaves category at 0: "12" gives 12, while "abc"
            // throws inside the try and is ignored.
            int category = 0;
            try {
                if (menuVar1 != null)
                    category = Integer.parseInt(menuVar1);
            } catch (Exception e) {}

            option1Default = false;
            if (menuVar2.equals("All")) option1Default = true;
            adapter = new EventListAdapter(getActivity(), category, option1Default);
        } else if (listType.equals("event")) {
            int evID = getArguments().getInt("event_id");
            adapter = new EventAdapter(getActivity(), evID);
        } else if (listType.equals("conference_schedule")) {
            // Track comes from menuvar2 and category from menuvar3, each defaulting to 0 when
            // missing or unparseable; the switch default comes from menuvar1.
            int track = 0;
            try {
                if (menuVar2 != null)
                    track = Integer.parseInt(menuVar2);
            } catch (Exception e) {}

            int category = 0;
            try {
                if (menuVar3 != null)
                    category = Integer.parseInt(menuVar3);
            } catch (Exception e) {}

            option1Default = false;
            if (menuVar1.equals("All")) option1Default = true;

            adapter = new ConferenceEventListAdapter(getActivity(), category, track, option1Default);
        }

        // A stored switch value overrides the argument default, which is passed to getInt as 1 or
        // 0 so the first visit still follows the "All" check; e.g. type "events" reads
        // "events_switch". The adapter is told the result before any view exists.
        if (adapter instanceof PrideListAdapter) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // need to retrieve this switch state
            option1Default = prefs.getInt(listType+"_switch", (option1Default? 1 : 0)) == 1;
            PrideListAdapter ls = (PrideListAdapter)adapter;
            ls.option1Changed(option1Default);
        }


        // A session starts on every creation; a failure is only logged so the list still shows.
        try {
            QuantcastClient.beginSessionWithApiKey(getActivity(), Common.QUANTCAST_API_KEY);
        } catch (Exception e) {
            Log.e(TAG,"Quantcast failure", e);
        }

	}

	/**
	 * Inflates the layout and wires up the swipe, list and ad views. For a PrideListAdapter it
	 * also sets up the map button and the city bar; for other adapters these stay as the layout
	 * defines them.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // use a very specific layout
		
		View v = inflater.inflate(R.layout.fragment_list, group, false);

        swiper = (SwipeRefreshLayout)v.findViewById(R.id.list_swipe);
        swiper.setOnRefreshListener(this);

		theList = (ListView)v.findViewById(R.id.the_list);
		theList.setAdapter(adapter);

        initAds((RelativeLayout)v.findViewById(R.id.list_ad));

		theList.setOnItemClickListener(this);
        theList.setOnScrollListener(this);

        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)adapter;

            if (ls.showButton("map")) {
                mapButton = (ImageButton)v.findViewById(R.id.mapButton);
                mapButton.setVisibility(View.VISIBLE);
                mapButton.setOnClickListener(this);
            }

            // Check if we should even show the 'city bar'
            if (ls.showCityBar() || ls.showOption1()) {
                if (ls.showCityBar()) {
                    cityLabel = (TextView)v.findViewById(R.id.cityLabel);
                    String currentCity = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("current_city", "All Cities");
                    cityLabel.setText(currentCity);

                    // Tapping the city opens SettingsFragment with "cityDirect" set, replacing
                    // content_frame on the back stack; going back returns here, and onResume then
                    // reloads the city name.
                    cityLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            FragmentManager fm = getFragmentManager();

                        SettingsFragment fragment = new SettingsFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("cityDirect", true);
                        fragment.setArguments(args);
                            fm.beginTransaction().replace(R.id.content_frame, fragment).
                                    addToBackStack("settings").
                                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                                    commit();
                        }
                    });
                } else {
                    cityLabel = (TextView)v.findViewById(R.id.cityLabel);
                    cityLabel.setVisibility(View.GONE);
                }

                // We have a toggle switch append it to the city box
                listSwitch = (Switch)v.findViewById(R.id.optionSwitch1);
                if (ls.showOption1()) {
                    listSwitch.setText(ls.getOption1Text());
                    // option1Default already holds the stored preference from onCreate. The
                    // listener is attached after setChecked, so restoring the state does not call
                    // onCheckedChanged and rewrite the preference.
                    listSwitch.setChecked(option1Default);
                    listSwitch.setOnCheckedChangeListener(this);
                } else {
                    listSwitch.setVisibility(View.GONE);
                }
            } else {
                // Nothing to show in this area
                LinearLayout ll = (LinearLayout)v.findViewById(R.id.cityBar);
                ll.setVisibility(View.GONE);
            }
        }

		return v;
	}

    @Override
    public void onClick(View v) {
        if (v == mapButton) {
            if (adapter instanceof PrideListAdapter) ((PrideListAdapter)adapter).buttonClicked("map");
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "Saving the instance state.");
		super.onSaveInstanceState(outState);
    }
	
    /**
     * Called on pull. A refreshable adapter is asked to refresh with this fragment, and the
     * spinner stays on until dataSetChanged turns it off; otherwise the spinner is stopped at
     * once.
     */
    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // set the thing to spin or whatever
        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)adapter;
            if (ls.isRefreshable()) {
                ls.refreshItems(this);
                // even though we just set it to not spin, we need to in fact spin it now.
                swiper.post(new Runnable() {
                    @Override
                    public void run() {
                        swiper.setRefreshing(true);
                    }
                });
                // Reset so that reaching the end of the refreshed list can request more rows even
                // at the old length.
                this.prevTotalItemCount = 0; // allows us to refresh again.
            } else {
                swiper.setRefreshing(false);
            }
        } else {
            swiper.setRefreshing(false);
        }
    }

	/**
	 * Loads only when the adapter is empty. A true result from loadItems means a load started and
	 * turns the spinner on; otherwise the spinner is turned off.
	 */
	@Override
    public void onStart() {
        super.onStart();

        Log.e(TAG, ">>> onStart <<<");
        // if there are no posts, try to get them now
        int num = adapter.getCount();
        if (num == 0) {
            if (adapter instanceof PrideListAdapter) {
                PrideListAdapter ls = (PrideListAdapter)adapter;
                this.prevTotalItemCount = 0;
                if (ls.loadItems(this)) {
                    // spin up the spinner
                    swiper.post(new Runnable() {
                        @Override
                        public void run() {
                            swiper.setRefreshing(true);
                        }
                    });
                } else {
                    swiper.setRefreshing(false);
                }
            } else {
                swiper.setRefreshing(false);
            }
        }
    }

	@Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, ">>> onStop <<<");
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, ">>> onDestroy <<<");
    }
	
	/**
	 * Lets the adapter react, passes its title to track, and reloads the city from preferences,
	 * since the settings screen opened from the city label may have changed it.
	 */
	@Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, ">>> onResume <<<");

        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)adapter;
            ls.onResume(this);

            track(ls.getListTitle());

            if (ls.showCityBar()) {
                String currentCity = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("current_city", "All Cities");
                cityLabel.setText(currentCity);
            }
        }
	}

    /**
     * Posted so the spinner change runs on the UI thread, whichever thread calls this; then the
     * adapter is told the refresh is over.
     */
    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:"+name);
        // Data has arrived - stop the refresh spinner
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)adapter;
            ls.refreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)adapter;
            ls.itemSelected(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Requests more once the last visible row reaches the total and the total differs from the
     * last request. Example: 20 rows, first 14, 6 visible gives 20 >= 20 with prev 0, so
     * expandList is called with offset 20 and prev becomes 20; later events at 20 rows are ignored
     * until the list grows, say to 40.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((view.getAdapter() != null) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && (totalItemCount != this.prevTotalItemCount)) {
            this.prevTotalItemCount = totalItemCount;
            // technically we are nearly at the end of this list
            Log.e(TAG,"Need to try to load more into this list!");
            if (adapter instanceof PrideListAdapter) {
                PrideListAdapter ls = (PrideListAdapter)adapter;
                if (ls.expandList(this, adapter.getCount())) {
                    // Set directly, not posted, because scroll callbacks already run on the UI
                    // thread.
                    swiper.setRefreshing(true);
                }
            }
        }
    }

     /**
      * Forwards the new state and stores it as 1 or 0 under the same key onCreate reads; commit
      * writes it before returning.
      */
     @Override
     public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
         if (adapter instanceof PrideListAdapter) {
             PrideListAdapter ls = (PrideListAdapter)adapter;
             ls.option1Changed(checked);

             SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
             SharedPreferences.Editor editor = prefs.edit();
             editor.putInt(listType+"_switch", (checked? 1 : 0));
             editor.commit();
         }
     }

    /**
     * Builds a chooser that offers a gallery content picker plus one explicit capture intent for
     * each camera activity found, each told to save to outputFileUri. It starts with request code
     * 1, and the result reaches the adapter through onActivityResult.
     */
    public void openImageIntent() {

        // Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        // The directory is a fixed "MyDir" under external storage; the mkdirs result is not
        // checked.
        root.mkdirs();

        final String fname = Utils.getUniqueImageFilename();
        final File sdImageMainDirectory = new File(root, fname);
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera activity gets its own copy of the capture intent, with an explicit component
        // and package, so the chooser lists each one separately.
        for(final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, 1);
    }

    /**
     * The adapter sees the result first, then the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "Activity result.");
        if (adapter instanceof PrideListAdapter) {
            // pass the activity onto the adapter
            PrideListAdapter ls = (PrideListAdapter)adapter;
            ls.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
