/*
 * Shows the city saved in the default shared preferences on a tappable label, and opens the
 * settings screen when the label is tapped. setupCity must be called with the inflated view before
 * onResume runs, because onResume refreshes the label through the view stored by setupCity.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

// Text-based city banner

public class CityAdFragment extends AdFragment {
	/**
	 * Tag name kept for logging; it is not used in the shown code.
	 */
	private final String TAG = "CityAdFragment";
	/**
	 * Root view passed to setupCity; onResume looks up the label through it.
	 */
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
	}
	
	public void setupCity(View v) {
		mView = v;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Falls back to "All Cities" when no city has been saved yet.
		String currentCity = prefs.getString("current_city","All Cities");
		
		TextView city = (TextView)v.findViewById(R.id.cityLabel);
		city.setText(currentCity);	
		
		// and launch the settings
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentManager fm = getFragmentManager();

    			SettingsFragment fragment = new SettingsFragment();
            	Bundle args = new Bundle();
            	// The cityDirect flag is the only argument handed to the new settings fragment.
            	args.putBoolean("cityDirect", true);
            	fragment.setArguments(args);

            	// Replaces the main content frame and records the change on the back stack as
            	// "settings", so Back returns to this screen.
            	fm.beginTransaction()
            	.replace(R.id.content_frame, fragment)
            	.addToBackStack("settings")
            	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            	.commit();  
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String currentCity = prefs.getString("current_city","All Cities");
		
		// Re-reading the preference here makes a city picked in settings appear once the user
		// comes back.
		TextView city = (TextView)mView.findViewById(R.id.cityLabel);
		city.setText(currentCity);	
	}
}
