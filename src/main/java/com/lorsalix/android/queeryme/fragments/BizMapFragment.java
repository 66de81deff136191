/*
 * Shows the businesses of one category as markers on a Google map, and lets the user switch to the
 * list view or open a business from a marker. onCreate reads the category id and turns the
 * category's icon file name into a drawable resource id. onCreateView sets up the MapView and the
 * listeners. Each onResume runs updateCity, which redraws the markers and moves the camera to the
 * city saved in preferences. The fragment's lifecycle callbacks are forwarded to the MapView.
 * Marker titles hold escaped business names, which onInfoWindowClick matches back to a Businesses
 * row to open BizFragment.
 */
package com.lorsalix.android.queeryme.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.Iterator;
import java.util.List;

public class BizMapFragment extends CityAdFragment implements   View.OnClickListener, GoogleMap.OnInfoWindowClickListener{

	/**
	 * Set in onCreate by casting the host activity, so the fragment must be hosted by
	 * MainActivity.
	 */
	protected MainActivity mParent;

	private GoogleMap map;

	/**
	 * Read from the "cat" argument and left at 0 when there are no arguments; used for the icon
	 * lookup, the business list and the list view's "category" argument.
	 */
	protected int mCat;
	private String mCatIcon;
	/**
	 * Stays 0 when the category has no row or no drawable matches its icon name; markers then keep
	 * the default map pin.
	 */
	private int mCatIconID;
	MapView mapView;
	protected Database mDb;
	protected String TAG = "BizMapFragment";
	protected BizMapFragment mContext = this;
	/**
	 * City centre from the last updateCity; it keeps its old value when the city lookup finds no
	 * row.
	 */
	private float lat = 0;
	private float lon = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParent = (MainActivity)getActivity();

        Bundle args = getArguments();

        if ( args != null ){

        	mCat = args.getInt("cat");


        }

        //get a handle to the DB
        mDb = Database.getSingleton(getActivity().getApplicationContext());
        String sql = "SELECT id,name,icon FROM BusinessCategory WHERE id=?";
        Cursor c = mDb.mDb.rawQuery(sql, new String[] {""+mCat});

        if ( c.moveToFirst()){
        	// Turns the icon file name into a resource name, e.g. "Coffee-Shop Icon.png" becomes
        	// "coffee-shop icon.png", then "coffee_shop icon.png", then "coffee_shop_icon.png",
        	// and finally "coffee_shop_icon" once the extension is stripped.
        	mCatIcon = c.getString(2).toLowerCase();
        	mCatIcon = mCatIcon.replace('-', '_');
        	mCatIcon = mCatIcon.replace(' ', '_');

        	if ( mCatIcon.endsWith(".png") )
        		mCatIcon = mCatIcon.substring(0, mCatIcon.length()-4);

            // getIdentifier returns 0 when no drawable has that name.
            mCatIconID = mParent.getResources().getIdentifier(mCatIcon, "drawable", mParent.getPackageName());

            Log.e(TAG, "The map icon to use is " + mCatIcon + ":" + mCatIconID);
        }

        c.close();

        // Analytics failures are only logged, so they never stop the fragment from being created.
        try {
    		QuantcastClient.beginSessionWithApiKey(getActivity(), Common.QUANTCAST_API_KEY);
    	} catch (Exception e ){
    		Log.e(TAG, "Quantcast failure", e);
    	}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v;

		v = inflater.inflate(R.layout.fragment_biz_map, parent, false);

		mapView = (MapView) v.findViewById(R.id.map);
		// MapView must receive onCreate before use; the other lifecycle calls are forwarded in
		// onResume, onPause, onDestroy and onLowMemory below.
		mapView.onCreate(savedInstanceState);


        map = mapView.getMap();

        // Hides the built-in locate-me button while still drawing the user's location on the map.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);

        map.setBuildingsEnabled(true);

        /*Initializes the MapsInitializer. This should be called before any
        other methods from the v2 maps library are used.*/
        try {
			MapsInitializer.initialize(this.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Taps on a marker's info window are handled by onInfoWindowClick below.
        map.setOnInfoWindowClickListener(this);

        ImageButton listButton = (ImageButton) v.findViewById(R.id.listButton);
        listButton.setOnClickListener(this);

        initAds((RelativeLayout)v.findViewById(R.id.bizMapAd));


        setupCity(v);

        return v;
	}

  /**
   * Looks up the saved city (default "All Cities") in Cities for its centre and zoom, with zoom
   * falling back to 10. It then redraws one marker per located business in the category and
   * centres the camera.
   */
  private void updateCity() {
	    // Get the current city name
	    float mapZoom=10;

	    String currentCity = PreferenceManager.getDefaultSharedPreferences(mParent).getString("current_city", "All Cities");

	    String sql = "SELECT id,name, latitude, longitude, map_zoom FROM Cities WHERE name=?";
	    Cursor c = mDb.mDb.rawQuery(sql, new String[] {currentCity});

	    if ( c.moveToFirst() ){
	    	lat = c.getFloat(2);
    		lon = c.getFloat(3);
    		mapZoom = c.getFloat(4);
	    }

	    c.close();

		  List<Business> bizList = DataVault.getBusinessList(mCat);
		  Business b;
		  // Clearing first keeps markers from an earlier resume from being drawn twice.
		  map.clear();

		  for (Iterator<Business> it = bizList.iterator(); it.hasNext();) {
			  b = it.next();

	  		// Skip businesses without coordinates
	  		if ( b.getLatitude() == 0 && b.getLongitude() == 0)
	  			continue;

	  		MarkerOptions markerOptions = new MarkerOptions();

	  		markerOptions.position(new LatLng(b.getLatitude(), b.getLongitude()));
            // onInfoWindowClick later uses this escaped title to find the business again.
            markerOptions.title(Utils.escapeEdgeHTML(b.getName()));

            // Show the category icon, if one was found
            if (mCatIconID !=0 )
              markerOptions.icon(BitmapDescriptorFactory.fromResource(mCatIconID));

            map.addMarker(markerOptions);

	  	}


	    // The camera moves only when a latitude was found; with lat 0 the map keeps its current
	    // view and zoom.
	    if (lat !=0 ){
	    	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), mapZoom);
	    	map.moveCamera(cameraUpdate);
	    }

	  }

	  @Override
	  public void onClick(View v) {
	    switch (v.getId()) {
	      case R.id.listButton:
	    	  	// Calls setPreferMap(false) on the host before the map is swapped for the list.
	    	  	mParent.setPreferMap(false);

	    	  	ListFragment fragment = new ListFragment();

	          	Bundle args = new Bundle();

	          	args.putString("title", mMetaTitle );
	          	args.putString("type", "bizlist" );
	          	args.putInt("category", mCat);

	          	fragment.setArguments( args );

	          	FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
	          	// The map is kept on the back stack, so Back returns to it from the list.
	          	fragmentManager.beginTransaction()
	            	   .replace(R.id.content_frame, fragment)
	            	   .addToBackStack(null)
	            	   .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	            	   .commit();

	        break;
	    }

	  }


		@Override
		public void onInfoWindowClick(Marker marker) {
			Log.e(TAG, "Marker clicked:" + marker.getTitle());
			// The title shows the name with its HTML entities decoded, while the stored name may keep them.
			String sql = "SELECT id, name FROM Businesses WHERE name=? OR name=?";
	    	// If several businesses share the name, only the first returned row is opened.
	    	Cursor c = mDb.mDb.rawQuery(sql, new String[] {marker.getTitle(), Utils.unescapeEdgeHTML(marker.getTitle())});
	    	if ( c.moveToFirst() ){

	    	  	BizFragment fragment = new BizFragment();

	    	  	Bundle args = new Bundle();

	    	  	args.putInt("biz_id", c.getInt(0));
	    	  	args.putString("title", c.getString(1));

	    	  	fragment.setArguments( args );


	    		FragmentManager fm = mParent.getSupportFragmentManager();

	    	  	fm.beginTransaction()
	    	       .replace(R.id.content_frame, fragment)
	    	       .addToBackStack("biz_"+c.getInt(0))
	    	       .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	    	       .commit();

	    	  }

	    	// Closed only after the row's values have been read into the arguments and the back
	    	// stack name.
	    	c.close();

		}


		@Override
	public void onResume() {
        // The map is resumed before updateCity draws on it, so the markers and camera are
        // refreshed each time the fragment comes back.
        mapView.onResume();
		super.onResume();
		updateCity();

		track("Business Map");

	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // The check covers a destroy that happens before onCreateView has created the MapView.
        if(mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
