/*
 * Builds the settings screen from a preferences XML resource, translates its titles through
 * DataVault, and adds one checkbox for each city that DataVault.getCities() returns. Every
 * clickable entry is handled by onPreferenceClick, which does one of two things: it opens a new
 * fragment in the activity's content frame (login, account, or an HTML page built from a raw text
 * file with its placeholders filled in), or it records a city choice. The chosen city is kept by
 * name under "current_city" in the default shared preferences. onCreate reads that value to set
 * the checkboxes and summary, and a city click rewrites it, updates the checkboxes and then calls
 * MainActivity.cityChanged(). onCreate must run before onStart and before any click, because it
 * assigns prefs and parent.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.BaseAdapter;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	/**
	 * Default shared preferences, assigned in onCreate and read again by onStart and
	 * onPreferenceClick.
	 */
	private SharedPreferences prefs;
	/**
	 * Set from the optional "cityDirect" argument; when true, onStart opens the city sub pane once
	 * and then clears it.
	 */
	private boolean cityDirect = false;
	/**
	 * Taken from the static MainActivity.TheMainActivity in onCreate and null until then, so
	 * sendCityChangedBroadcast depends on onCreate having run.
	 */
	private MainActivity parent;
	private final String TAG;
	
	public SettingsFragment() {
		TAG = "PreferenceFragment";
	}

	/**
	 * Despite the name, this calls the activity directly rather than sending an Intent broadcast.
	 */
	public void sendCityChangedBroadcast() {
		parent.cityChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(com.lorsalix.android.queeryme.R.xml.preferences);
		parent = MainActivity.TheMainActivity;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Bundle b = this.getArguments();

		// Arguments are optional; without them cityDirect keeps its default of false.
		if (b != null)
			cityDirect = b.getBoolean("cityDirect");
		
		
		//------------------------------
		// translate the preference titles
		//----------------------------------
		
		// root
		translatePref("terms");
		translatePref("privacy");
		translatePref("myAccount");
		
		// my city sub pane
		PreferenceScreen screen = (PreferenceScreen) findPreference("my_location_key");
		// The sub pane is a PreferenceScreen, and its title goes through the same
		// translate-and-set steps that translatePref applies to the other entries.
		String p_title = DataVault.translateString(screen.getTitle().toString());
		screen.setTitle(p_title);
		
		// about subpane
		translatePref("aboutPartner");
		translatePref("aboutApp");
		
		// tools subpane
		translatePref("tools");
		translatePref("about");


		// append the publisher name to the "about the partner" title
		Preference aboutPartnerPref = findPreference("aboutPartner");
		// This title has already been translated above, so only the base text goes through
		// translateString and the publisher name is appended untranslated; swapping the order
		// would make the translation lookup include the publisher name.
		String about_text = aboutPartnerPref.getTitle().toString();
		aboutPartnerPref.setTitle( about_text + " " + Common.PUBLISHER );
		
		
		Preference myaccount = findPreference("myAccount");
		
		myaccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference p)
			{
				Log.e("PreferenceFragment", "My Account clicked.");
				return true;
			}
			
		});
		
		// there are 5 preferences that we want to respond to clicks
		Preference p = findPreference("terms");
		// Each of these entries is handled by onPreferenceClick below, which dispatches on the
		// preference key.
		p.setOnPreferenceClickListener(this);
		
		p = findPreference("aboutApp");
		p.setOnPreferenceClickListener(this);
		
		p = findPreference("privacy");
		p.setOnPreferenceClickListener(this);

		p = findPreference("aboutPartner");
		p.setOnPreferenceClickListener(this);

		p = findPreference("myAccount");
		p.setOnPreferenceClickListener(this);
		
		// onStart sets the same title again each time the fragment starts.
		String my_title = DataVault.translateString("My Settings");
		this.getActivity().getActionBar().setTitle(my_title);


		//---- Populate the City-Preference section ----
		
		// The "All Cities" option has the key "city_0";
		// each individual city is added with the key "city_<id>"
		

		// Get the preferences category
		PreferenceCategory cat = (PreferenceCategory) this.findPreference("city_category");
		
		if (cat != null)
		{
			String cities_text = DataVault.translateString("Cities");
			cat.setTitle(cities_text);
		}

		// Get the current city - we will persist this until it changes
		String currentCity = this.prefs.getString("current_city", "All Cities"); 

		// Populate the preference ....
		p = findPreference("city_0");
		// The "All Cities" entry shares the city click handling, because its key also begins with
		// "city_".
		p.setOnPreferenceClickListener(this);
		
		// .... and the checkbox for the "All Cities" option
		CheckBoxPreference cb = (CheckBoxPreference) findPreference("city_0");
		
		// The saved value is compared as text, so the default "All Cities" (used before any city
		// has been chosen) checks this box.
		if ( currentCity.equals("All Cities")) {		
			cb.setChecked(true);
		} else {		
			cb.setChecked(false);
		}
		
		// Programatically add each city to the preferences category along with its checkbox
		for (City city : DataVault.getCities())
		{
			CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
			
			// Set the key
			checkBoxPreference.setKey("city_" + city.getId());
			// Set the title
			checkBoxPreference.setTitle(city.getName());
			// Do not persist this value
			checkBoxPreference.setPersistent(false);
			
			// The checkboxes are not persisted, so their checked state comes only from the stored
			// name in current_city; if no city name matches that text, no city box is checked.
			if (currentCity.equals(city.getName())){		
				checkBoxPreference.setChecked(true);
			} else {		
				checkBoxPreference.setChecked(false);
			}			
			 
			checkBoxPreference.setOnPreferenceClickListener(this);
			// Each checkbox joins city_category, which the click handler later walks to uncheck
			// all the others.
			cat.addPreference(checkBoxPreference);
		}
		
		// Show the current city selection as the preferences' summary
		PreferenceScreen screen1 = (PreferenceScreen) findPreference("my_location_key");
		// The summary shows the stored name, for example "All Cities" when nothing has been chosen
		// yet.
		screen1.setSummary(currentCity);
		
		// refresh the view
		((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();

	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		// Dispatches on the preference key; a key matched by none of the branches falls through
		// and the click is still reported as handled.
		if (p.getKey().equals("myAccount")) {

			
			FragmentManager fm = MainActivity.TheMainActivity
					.getSupportFragmentManager();
			// An empty stored login opens the login fragment, otherwise the profile fragment
			// opens; both go on the back stack under "html", so Back returns to this screen.
			String handle = prefs.getString("EdgeAccountLogin", "");
			if (handle.length() == 0){
				LoginFragment fragment = new LoginFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("My Login"));
				fragment.setArguments(args);
				fm.beginTransaction()
						.replace(com.lorsalix.android.queeryme.R.id.content_frame,
								fragment).addToBackStack("html")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commit();
				
			} else {
				AccountFragment fragment = new AccountFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("My Profile"));
				fragment.setArguments(args);
				fm.beginTransaction()
						.replace(com.lorsalix.android.queeryme.R.id.content_frame,
								fragment).addToBackStack("html")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commit();
			}
				
		} else if (p.getKey().equals("terms")) {
			FragmentManager fm = this.getFragmentManager();
			HTMLViewFragment fragment = new HTMLViewFragment();
			Bundle args = new Bundle();
			String contents = readTextFile(getActivity(),
					com.lorsalix.android.queeryme.R.raw.termsofservice);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// Font tokens are filled from the font_size preference, default 16; with 16, the title
			// size becomes 24, the body 16 and the header 18.
			int fontSize = prefs.getInt("font_size", 16);
			// String.replace substitutes every occurrence of the token, not just the first.
			contents = contents.replace("__PARTNER__", ""
					+ com.lorsalix.android.queeryme.Common.PUBLISHER);
			contents = contents.replace("__APPLICATION__", ""
					+ com.lorsalix.android.queeryme.Common.APPLICATION);
			contents = contents.replace("__TITLE_FONT_SIZE__", ""
					+ (fontSize + 8));
			contents = contents.replace("__BODY_FONT_SIZE__", "" + fontSize);
			contents = contents
					.replace("__HEADER_FONT_SIZE__", "" + (fontSize + 2));
			args.putString("content", contents);
			args.putString("title", p.getTitle().toString());
			fragment.setArguments(args);
			fm.beginTransaction()
					.replace(com.lorsalix.android.queeryme.R.id.content_frame,
							fragment).addToBackStack("html")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else if (p.getKey().equals("privacy")) {
			// Same steps as the terms page, reading the privacy raw resource instead.
			FragmentManager fm = this.getFragmentManager();
			HTMLViewFragment fragment = new HTMLViewFragment();
			Bundle args = new Bundle();
			String contents = readTextFile(getActivity(),
					com.lorsalix.android.queeryme.R.raw.privacy);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			int fontSize = prefs.getInt("font_size", 16);
			contents = contents.replace("__PARTNER__", ""
					+ com.lorsalix.android.queeryme.Common.PUBLISHER);
			contents = contents.replace("__APPLICATION__", ""
					+ com.lorsalix.android.queeryme.Common.APPLICATION);
			contents = contents.replace("__TITLE_FONT_SIZE__", ""
					+ (fontSize + 8));
			contents = contents.replace("__BODY_FONT_SIZE__", "" + fontSize);
			contents = contents
					.replace("__HEADER_FONT_SIZE__", "" + (fontSize + 2));
			args.putString("content", contents);
			args.putString("title", p.getTitle().toString());
			fragment.setArguments(args);
			fm.beginTransaction()
					.replace(com.lorsalix.android.queeryme.R.id.content_frame,
							fragment).addToBackStack("html")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else if (p.getKey().equals("aboutApp")){
			FragmentManager fm = this.getFragmentManager();
			HTMLViewFragment fragment = new HTMLViewFragment();
			try {
				// getPackageInfo can throw NameNotFoundException; the catch below only logs it,
				// and in that case no page opens.
				String versionName = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0).versionName;
				int versionCode = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
				Bundle args = new Bundle();
				String contents = readTextFile(getActivity(),
						com.lorsalix.android.queeryme.R.raw.about_app);
				// Builds one HTML list item per smart menu item: the name alone when the summary
				// is empty, otherwise "name :: summary", for example "<li>Maps :: Nearby
				// places</li>".
				String features = "";
				List<SmartMenuItem> l = DataVault.getSmartMenuItems();
				for (SmartMenuItem item : l){
					if (item.getSummary().equals("")){
						
						features += "<li>" + item.getName() + "</li>";
					} else {
						
						features += "<li>" + item.getName() + " :: " + item.getSummary() + "</li>";
					}
				}
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				int fontSize = prefs.getInt("font_size", 16);
				// This page fills bracket tokens for its content and the same underscore tokens as
				// the other pages for font sizes.
				contents = contents.replace("[VERSION_NAME]", versionName);
				contents = contents.replace("[VERSION_CODE]", "" + versionCode);
				contents = contents.replace("[PUBLISHER_URL]", "" + com.lorsalix.android.queeryme.Common.PUBLISHER_URL);
				contents = contents.replace("[PUBLISHER]", "" + com.lorsalix.android.queeryme.Common.PUBLISHER);
				contents = contents.replace("[APPLICATION]", "" + com.lorsalix.android.queeryme.Common.APPLICATION);
				contents = contents
						.replace("[FEATURES]", features);
				contents = contents.replace("__TITLE_FONT_SIZE__", ""
						+ (fontSize + 8));
				contents = contents.replace("__BODY_FONT_SIZE__", "" + fontSize);
				contents = contents
						.replace("__HEADER_FONT_SIZE__", "" + (fontSize + 2));
				args.putString("content", contents);
				args.putString("title", p.getTitle().toString());
				fragment.setArguments(args);
				fm.beginTransaction()
						.replace(com.lorsalix.android.queeryme.R.id.content_frame,
								fragment).addToBackStack("html")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commit();

			} catch (Exception e){
				Log.e("PreferenceFragment", "", e);
			}
		} else if (p.getKey().equals("aboutPartner")) {
			FragmentManager fm = this.getFragmentManager();
			HTMLViewFragment fragment = new HTMLViewFragment();
			Bundle args = new Bundle();
			String contents = readTextFile(getActivity(),
					com.lorsalix.android.queeryme.R.raw.about_partner);
			
			String partnerDetails = DataVault.getPublisherInfo();
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			int fontSize = prefs.getInt("font_size", 16);
			// The publisher text from DataVault is inserted as-is into the page HTML.
			contents = contents.replace("[ABOUT_PUBLISHER]", partnerDetails);
			contents = contents.replace("__TITLE_FONT_SIZE__", ""
					+ (fontSize + 8));
			contents = contents.replace("__BODY_FONT_SIZE__", "" + fontSize);
			contents = contents
					.replace("__HEADER_FONT_SIZE__", "" + (fontSize + 2));
			
			
			
			args.putString("content", contents);
			args.putString("title", p.getTitle().toString());
			fragment.setArguments(args);
			fm.beginTransaction()
					.replace(com.lorsalix.android.queeryme.R.id.content_frame,
							fragment).addToBackStack("html")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else if (p.getKey().substring(0, 5).equals("city_")) {

			// City selection
			CheckBoxPreference cb = (CheckBoxPreference) p;
			// CheckBoxPreference toggles itself before this listener runs, so the box is forced
			// back on; clicking the already selected city therefore keeps it checked.
			cb.setChecked(true);
			
			// Store the city name 
			SharedPreferences.Editor editor = prefs.edit();
			// The title, not the key, is stored, because onCreate matches current_city against
			// city names and "All Cities"; commit writes synchronously before cityChanged is
			// called below.
			editor.putString("current_city", p.getTitle().toString());

			editor.commit();

			if (!p.getTitle().equals("All Cities"))	{
				
				// Uncheck the All-option
				CheckBoxPreference cb1 = (CheckBoxPreference) findPreference("city_0");
				cb1.setChecked(false);
				
			}
			
			// Uncheck all other cities
			PreferenceCategory pc = (PreferenceCategory) findPreference("city_category");

			// Every child of city_category is cast to CheckBoxPreference and unchecked unless its
			// title equals the clicked one, so only boxes with the clicked title stay checked.
			for (int i = 0; i < pc.getPreferenceCount(); i++) {	
				CheckBoxPreference pp = (CheckBoxPreference) pc.getPreference(i);
				if (!pp.getTitle().equals(p.getTitle())) {
					pp.setChecked(false);
				}
			}
			// Show the city selection as summary
			PreferenceScreen screen = (PreferenceScreen) findPreference("my_location_key");
			screen.setSummary(p.getTitle());

			// refresh the view
			((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();

			// Runs last, after current_city has been committed and the checkboxes and summary
			// updated.
			this.sendCityChangedBroadcast();
		}
		return true;
	}

	/**
	 * Replaces a preference's title with DataVault's translation of it; the key must name a
	 * preference in the loaded XML.
	 */
	private void translatePref(String s) {
		Preference p = findPreference(s);
		String p_title = DataVault.translateString(p.getTitle().toString());
		p.setTitle(p_title);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		String my_title = DataVault.translateString("My Settings");
		this.getActivity().getActionBar().setTitle(my_title);
	
		// The summary prefers userhandle and falls back to EdgeAccountLogin; when both are empty,
		// the summary is empty.
		String user = prefs.getString("userhandle", "");
		if (user.length() == 0) {
			user = prefs.getString("EdgeAccountLogin", "");
		}
		Preference p = findPreference("myAccount");
		p.setSummary(user);
		
		if (cityDirect){
			// open the city sub pane directly
			PreferenceScreen screen = this.getPreferenceScreen();
			// Simulates a click on position 2 of the root screen's list with no view or id; the
			// position counts rows of the root adapter, so it follows the order of entries in the
			// preferences XML.
			screen.onItemClick(null, null, 2, 0);
			// Cleared so that later restarts of this fragment stay on the root screen.
			cityDirect = false;
		}
		
	}

	/**
	 * Reads a raw resource line by line and appends '\n' after each line, so the last line gains a
	 * newline even if the file has none; on a read error it returns null.
	 */
	public static String readTextFile(Context ctx, int resId) {
		InputStream inputStream = ctx.getResources().openRawResource(
				resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader bufferedreader = new BufferedReader(inputreader);
		String line;
		StringBuilder stringBuilder = new StringBuilder();
		String aResult = null;

		try {
			while ((line = bufferedreader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append('\n');
			}
			aResult = stringBuilder.toString();
		}

		catch (IOException e) {
			// on a read failure null is returned
		}
		// The reader is closed whether or not reading succeeded, which also closes the underlying
		// resource stream.
		try {
			bufferedreader.close();
		} catch (IOException e) {
		}

		return aResult;
	}


}
