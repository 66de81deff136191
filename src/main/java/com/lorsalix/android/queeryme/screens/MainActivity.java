/*
 * Runs the app's main screen: it builds a menu drawer from the stored menu items, turns the type
 * and variables of a tapped row into a screen in the content frame, and is the hub that other code
 * reaches through the static TheMainActivity. The static getters read the chosen city and the
 * signed-in account from the default shared preferences, so they need onCreate to have set
 * TheMainActivity first. City and account changes reload giveaways, businesses and the user's
 * entries on AsyncTask threads. Publication issues are loaded by LoadPublicationService before
 * launchPublication opens them.
 */
package com.lorsalix.android.queeryme.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.data.SmartMenuSubItem;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.drawer.DrawerAdapter;
import com.lorsalix.android.queeryme.drawer.DrawerItem;
import com.lorsalix.android.queeryme.fragments.AccountFragment;
import com.lorsalix.android.queeryme.fragments.AppsListFragment;
import com.lorsalix.android.queeryme.fragments.BizListFragment;
import com.lorsalix.android.queeryme.fragments.BizMapFragment;
import com.lorsalix.android.queeryme.fragments.ConferenceTracksListFragment;
import com.lorsalix.android.queeryme.fragments.CouponFragment;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.GiveawayListFragment;
import com.lorsalix.android.queeryme.fragments.HomeFragment;
import com.lorsalix.android.queeryme.fragments.ListFragment;
import com.lorsalix.android.queeryme.fragments.LoginFragment;
import com.lorsalix.android.queeryme.fragments.PresenterListFragment;
import com.lorsalix.android.queeryme.fragments.PublicationListFragment;
import com.lorsalix.android.queeryme.fragments.PublicationReaderFragment;
import com.lorsalix.android.queeryme.fragments.ScreensLoader;
import com.lorsalix.android.queeryme.fragments.SettingsFragment;
import com.lorsalix.android.queeryme.fragments.WeatherFragment;
import com.lorsalix.android.queeryme.rss.GiveawayParser;
import com.lorsalix.android.queeryme.rss.MyGiveawayParser;
import com.lorsalix.android.queeryme.services.LoadPublicationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the menu drawer and the content frame that every screen replaces.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MainActivity";

	/**
	 * Set in onCreate and not cleared here, so it points at the newest instance created; getPrefs
	 * and LoadPublicationService reach the activity through it.
	 */
	public static MainActivity TheMainActivity;

	/** The menu types that ListFragment shows, by the same name. */
	private static final List<String> LIST_TYPES = Arrays.asList("news", "blogs", "events", "hubevents",
			"conference_schedule", "movies", "screenings", "hotels", "sponsors", "photoalbums", "youshootalbums",
			"myphotos", "bizlist");

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * The rows the drawer shows, in order: every top-level item, plus the sub-items of each
	 * expanded item right after it; the adapter and the positions in onItemClick both index into
	 * this list.
	 */
	private final List<DrawerItem> mDrawerItems = new ArrayList<DrawerItem>();
	private DrawerAdapter mDrawerAdapter;
	private final Tracker mTracker = new Tracker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that anything run inside it, such as restored fragments,
		// already finds this instance through the static helpers.
		TheMainActivity = this;
		super.onCreate(savedInstanceState);
		if (Common.XML_VERSION == null) {
			// The process was restarted: the feeds and the app's meta data load again first.
			startActivity(new Intent(this, LoadingScreenActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// Sub-items are not added to mDrawerItems here; they enter the list only while their
		// parent is expanded in onItemClick.
		for (SmartMenuItem item : DataVault.getSmartMenuItems()) {
			DrawerItem di = new DrawerItem(item);
			for (SmartMenuSubItem sub : DataVault.getSmartMenuSubItems(item.getId())) {
				new DrawerItem(di, sub);
			}
			mDrawerItems.add(di);
		}
		mDrawerAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, mDrawerItems);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(this);
		// The home icon then arrives in onOptionsItemSelected, which opens or closes the drawer.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on a fresh start: after a restart from saved state, the fragment manager brings
		// back the screen that was shown, and launching the first item would replace it. An empty
		// menu shows no screen.
		if (savedInstanceState == null && !mDrawerItems.isEmpty()) {
			launchItem(mDrawerItems.get(0));
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Screens also set the bar's title directly, after which the bar ignores the window title.
		getActionBar().setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the sub-item rows now shown; with A (sub-items a1, a2) and B, expanding
		// A at 0 gives A, a1, a2, B, and B is then at position 3.
		DrawerItem di = mDrawerItems.get(position);
		if (di.hasChildren()) {
			// A row with sub-items shows or hides them.
			if (di.expanded) {
				// Removal matches by equals over the whole list, so it works wherever the parent
				// now sits.
				mDrawerItems.removeAll(di.getChildren());
			} else {
				mDrawerItems.addAll(position + 1, di.getChildren());
			}
			di.expanded = !di.expanded;
			mDrawerAdapter.notifyDataSetChanged();
		} else {
			launchItem(di);
			// The drawer closes only when a screen opens; expanding or collapsing a row leaves it
			// open.
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * Opens the screen of a drawer row in the content frame.
	 */
	private void launchItem(DrawerItem di) {
		SmartMenuItem item = di.getMenuItem();
		String type = item.getType();
		String var1 = di.getVar1();
		// Every screen gets these arguments and the branches below add their own; menuvar1 comes
		// from the drawer row, while menuvar2, menuvar3 and hub_id come from the menu item.
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("title", di.getItemName());
		args.putString("menuvar1", var1);
		args.putString("menuvar2", item.getVar2());
		args.putString("menuvar3", item.getVar3());
		args.putInt("hub_id", item.getHubID());

		Fragment fragment = null;
		if (type.equals("home")) {
			fragment = new HomeFragment();
		} else if (type.equals("screen")) {
			// This type is shown by ScreensLoader rather than by a fragment here, so the back
			// stack is left as it is.
			ScreensLoader.loadScreen(this, parseInt(var1), null);
			return;
		} else if (type.equals("weather")) {
			fragment = new WeatherFragment();
		} else if (type.equals("settings")) {
			fragment = new SettingsFragment();
		} else if (type.equals("account")) {
			// An empty stored login means no one is signed in, so the sign-in screen opens instead
			// of the account screen.
			fragment = getPrefs().getString("EdgeAccountLogin", "").length() == 0 ? new LoginFragment() : new AccountFragment();
		} else if (LIST_TYPES.contains(type)) {
			fragment = new ListFragment();
			// Both keys get the same number from menuvar1; through parseInt a blank or non-numeric
			// value becomes 0.
			args.putInt("channel", parseInt(var1));
			args.putInt("category", parseInt(var1));
		} else if (type.equals("business")) {
			// The choice saved by setPreferMap picks map or list; with nothing saved it is the
			// list.
			fragment = getPrefs().getBoolean("prefer_map", false) ? new BizMapFragment() : new BizListFragment();
			args.putInt("cat", parseInt(var1));
		} else if (type.equals("conference_tracks")) {
			fragment = new ConferenceTracksListFragment();
		} else if (type.equals("presenters")) {
			fragment = new PresenterListFragment();
		} else if (type.equals("coupon")) {
			fragment = new CouponFragment();
			args.putInt("coupon_id", parseInt(var1));
		} else if (type.equals("giveaways")) {
			fragment = new GiveawayListFragment();
		} else if (type.equals("form")) {
			fragment = new FormFragment();
		} else if (type.equals("otherapps")) {
			fragment = new AppsListFragment();
		} else if (type.equals("publications")) {
			fragment = new PublicationListFragment();
		}
		// An unknown type leaves the current screen showing.
		if (fragment == null) {
			Log.e(TAG, "No screen for menu type " + type);
			return;
		}
		fragment.setArguments(args);
		// The whole back stack is popped first, so each drawer screen starts a fresh history and
		// Back leaves the activity instead of walking through earlier screens.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment);
		if (type.equals("account") || type.equals("coupon")) {
			// Signing in or out, or declining to for a coupon, goes back to the screen it was opened over.
			ft.addToBackStack(type);
		}
		ft.commit();
	}

	/**
	 * Any failure, including a null string, gives 0: " 12 " gives 12, "abc" gives 0.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Opens the menu item with that id, as a tap on its drawer row does.
	 */
	public void launchByID(int id) {
		// Only top-level rows match, so a sub-item is never launched this way; an id with no match
		// does nothing.
		for (DrawerItem di : mDrawerItems) {
			if (di.getParent() == null && di.getMenuItem().getId() == id) {
				launchItem(di);
				return;
			}
		}
	}

	public Tracker getTracker() {
		return mTracker;
	}

	/**
	 * Reads through TheMainActivity, so each static getter below needs onCreate to have run.
	 */
	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(TheMainActivity);
	}

	/**
	 * The id of the chosen city, 0 for all cities or one that is not known.
	 */
	public static int getCityCode() {
		// With no saved city the name of a new City is looked up; any name that DataVault.getCity
		// does not resolve gives 0.
		City city = DataVault.getCity(getPrefs().getString("current_city", new City().getName()));
		return city == null ? 0 : city.getId();
	}

	/**
	 * The signed-in user's id, -1 when no one is signed in.
	 */
	public static long getUserID() {
		return getPrefs().getLong("EdgeAccountUserId", -1);
	}

	/**
	 * The signed-in user as stored, an empty user when no one is signed in.
	 */
	public static PrideUser getPrideUser() {
		SharedPreferences prefs = getPrefs();
		PrideUser user = new PrideUser();
		user.userID = prefs.getLong("EdgeAccountUserId", -1);
		// valid depends only on the stored id, not on the login string.
		user.valid = user.userID != -1;
		user.login = prefs.getString("EdgeAccountLogin", "");
		user.handle = prefs.getString("userhandle", "");
		user.betaTester = prefs.getBoolean("EdgeAccountBetaTester", false);
		return user;
	}

	/**
	 * The city was changed in the settings: its giveaways, businesses and headlines load anew.
	 */
	public void cityChanged() {
		// The city is read here on the calling thread before the task starts; loadGiveaways reads
		// it again on its own.
		final int cityCode = getCityCode();
		// Cached articles are cleared at once on the calling thread; only giveaways and businesses
		// are fetched in the task.
		DataVault.clearArticles();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				Database db = Database.getSingleton(MainActivity.this);
				loadGiveaways(db);
				// The time of the last business load is saved only when loadBusinesses reports
				// success, so a failed load keeps the older stamp.
				if (db.loadBusinesses(cityCode)) {
					getPrefs().edit().putLong("last_biz_load", System.currentTimeMillis()).commit();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Loads the chosen city's giveaways; runs off the main thread.
	 */
	public static void loadGiveaways(Database db) {
		GiveawayParser gwp = new GiveawayParser();
		gwp.setDatabase(db);
		// The feed name joins the app id and the current city code, so it follows whatever city is
		// saved when this runs.
		gwp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "giveaways_" + getCityCode() + ".xml");
		gwp.run();
	}

	/**
	 * Signed in or out: the user's giveaways and photos load anew.
	 */
	public void accountChanged() {
		DataVault.clearMyPhotos();
		refreshAccount();
	}

	/**
	 * Reloads the signed-in user's giveaway entries.
	 */
	public void refreshAccount() {
		// The id is read when the reload is requested; a signed-out -1 empties the MyGiveaways
		// table instead of fetching.
		final long userID = getUserID();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				Database db = Database.getSingleton(MainActivity.this);
				if (userID == -1) {
					db.mDb.delete("MyGiveaways", null, null);
					return null;
				}
				MyGiveawayParser mgp = new MyGiveawayParser();
				mgp.setDatabase(db);
				mgp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/mygiveaways.php?appID=" + Common.APPLICATION_ID + "&userID=" + userID);
				mgp.run();
				return null;
			}
		}.execute();
	}

	/**
	 * Opens an issue whose pages are all loaded.
	 */
	public void launchPublication(Publication publication) {
		Bundle args = new Bundle();
		args.putInt("pub_id", publication.getId());
		args.putString("title", publication.getTitle());
		Fragment fragment = new PublicationReaderFragment();
		fragment.setArguments(args);
		// Unlike launchItem, this keeps the back stack and adds to it, so Back returns to the
		// screen the issue was opened from.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}

	/**
	 * Starts loading the pages of an issue in the background.
	 */
	public void launchLoadPublication(Publication publication) {
		// Each start makes the service begin a newer load, and any load still running or waiting
		// then gives up.
		startService(new Intent(this, LoadPublicationService.class).putExtra("pub_id", publication.getId()));
	}

	public void stopPublicationLoadService() {
		// Stopping ends the current load: onDestroy advances the load number, so the parser's next
		// page report throws and the stored pages are cleared.
		stopService(new Intent(this, LoadPublicationService.class));
	}

	/**
	 * Remembers whether a business category opens as a map or as a list.
	 */
	public void setPreferMap(boolean preferMap) {
		// launchItem reads this the next time a business category opens.
		getPrefs().edit().putBoolean("prefer_map", preferMap).commit();
	}
}
