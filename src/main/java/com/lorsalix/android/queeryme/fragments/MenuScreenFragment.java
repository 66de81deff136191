/*
 * Shows one content screen from the local database as a list: the screen's own title, HTML body
 * and optional photo form a non-clickable header, and its child screens, in displayOrder, form the
 * rows. onCreate reads the screen_id argument and sets the action bar title. onCreateView queries
 * the Screens row, turns its stored hex colors into the color fields that MenuScreenAdapter uses
 * to paint every row, and opens the children cursor. That cursor stays open for the adapter and
 * for onItemClick, which opens the tapped child through ScreensLoader, and is closed in
 * onDestroyView.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.ui.ImageDownloader;
import com.quantcast.measurement.service.QuantcastClient;

public class MenuScreenFragment extends AdFragment implements AdapterView.OnItemClickListener {
	private final String TAG = "MenuScreenFragment";
	/**
	 * The hosting activity, captured in onCreate and used as context for the title lookup, image
	 * download, adapter and screen loader.
	 */
	private Activity mParent;
	private ListView mList;
	private Cursor mCursor;
	private String mTitle;
	private int mScreenID;
	private ImageView mImage;

	private Database mDb;
	private MenuScreenAdapter mAdapter;

	/**
	 * These defaults are replaced in onCreateView by the screen's stored colors before the adapter
	 * is built, so bindView paints rows with the stored values.
	 */
	private int colorBkg = Color.WHITE;
	private int colorTitle = Color.BLACK;
	private int colorBody = Color.BLACK;
	private int colorMenuBkg = Color.BLACK;
	private int colorMenuTitle = Color.WHITE;
	private int colorMenuBody = Color.WHITE;

	/***********************************************************
	 * onCreate
	 ***********************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParent = getActivity(); 
		// The fragment needs a screen_id argument; it keys the title lookup here and both queries
		// in onCreateView.
		mScreenID = getArguments().getInt("screen_id");
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		// A failure to start the Quantcast session is logged and otherwise ignored, so the screen
		// still opens.
		try {
			QuantcastClient.beginSessionWithApiKey(getActivity(), Common.QUANTCAST_API_KEY);
		} catch (Exception e) {
			Log.e(TAG, "Quantcast failure", e);
		}
		// The title is cleaned and escaped; the action bar keeps its previous title when the
		// result is null or empty.
		mTitle = Utils.escapeEdgeHTML(Utils.cleanupTextField(mDb.translateScreen(mParent, mScreenID).get("title")));
		if (mTitle != null && mTitle.length() > 0)
			getActivity().getActionBar().setTitle(mTitle);
	}

	/***********************************************************
	 * onCreateView
	 ***********************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu_screen, container, false);
		mList = (ListView) v.findViewById(R.id.menu_list);
		initAds((RelativeLayout) v.findViewById(R.id.menuAd));

		String selectPrideScreen = "SELECT * FROM Screens WHERE _id = ?";
		String selectionArgs[] = { "" + mScreenID };
		// Only the first row is read: moveToNext lands on it, and a row for mScreenID must exist
		// for the column reads below.
		Cursor c = mDb.mDb.rawQuery(selectPrideScreen, selectionArgs);
		c.moveToNext();

		// Colors are stored as hex digits without '#'; processColor adds it, e.g. "FF0000" becomes
		// "#FF0000", red, and a missing value becomes white.
		colorMenuBkg = processColor(c.getString(c.getColumnIndex("colorMenuBkg")));
		colorMenuTitle = processColor(c.getString(c.getColumnIndex("colorMenuTitle")));
		colorMenuBody = processColor(c.getString(c.getColumnIndex("colorMenuSummary")));
		colorBkg = processColor(c.getString(c.getColumnIndex("colorBkg")));
		colorTitle = processColor(c.getString(c.getColumnIndex("colorTitle")));
		colorBody = processColor(c.getString(c.getColumnIndex("colorBody")));

		// Inflate a "Header" layout for the list
		View header = inflater.inflate(R.layout.screens_menu_header, null, false);
		LinearLayout bg = (LinearLayout) header.findViewById(R.id.background);
		bg.setBackgroundColor(colorBkg);

		TextView tv = (TextView) header.findViewById(R.id.title);
		String s = c.getString(c.getColumnIndex("title"));
		// A title stored as the literal text "null" is treated like an empty one and its view is
		// hidden; the body and the list rows follow the same rule.
		if (s != null && s.length() > 0 && !s.equals("null"))
			tv.setText(Utils.escapeEdgeHTML(s));
		else
			tv.setVisibility(View.GONE);
		tv.setTextColor(colorTitle);

		WebView webDisplay = (WebView) header.findViewById(R.id.description);
		if (webDisplay != null) {
			s = c.getString(c.getColumnIndex("body"));
			if (s != null && s.length() > 0 && !s.equals("null")) {
				s = Utils.prepWebViewHTML(s);
				webDisplay.setBackgroundColor(colorBkg);
				// loadData takes a raw '#' as the end of the page, so the color's '#' is sent as %23.
				s = "<font color=\"%23" + c.getString(c.getColumnIndex("colorBody")) + "\">" + s	+ "</font>";				
				webDisplay.loadData(s, "text/html; charset=utf-8", null);
			} else {
				webDisplay.setVisibility(View.GONE);
			}
		}
		
		// Added with isSelectable false so the header takes no clicks; it also shifts adapter
		// positions by one, which onItemClick undoes.
		mList.addHeaderView(header, null, false);

		// The photo is requested at the screen's width in pixels, and the downloader is given the
		// same width.
		int width = getResources().getDisplayMetrics().widthPixels;
		mImage = (ImageView) header.findViewById(R.id.imageView);
		String gotPhoto = c.getString(c.getColumnIndex("gotPhoto"));
		// Every read from this row, including gotPhoto, happens before the cursor is closed.
		c.close();
		// The flag is compared as the text "1"; any other value starts no download.
		if (gotPhoto.equals("1")) {
			String url = "http://www.appserver.example/display/viewimage_screen.php?id=" + mScreenID + "&maxwidth=" + width;
			new ImageDownloader(mParent, mImage, true, width).execute(url);
		}

		// Dividers are one pixel high in the menu summary color.
		mList.setDivider(new ColorDrawable(colorMenuBody));
		mList.setDividerHeight(1);
		// Joins Screens to ScreenChildren so each row is a child of this screen, with _id, title
		// and summary, sorted by displayOrder.
		String selectChildren = "SELECT _id, title, summary FROM Screens, ScreenChildren " +
				"WHERE _id = childID AND parentID=? " +
				"ORDER BY displayOrder";
		// This cursor stays open: the adapter reads it while the list shows and onItemClick moves
		// it; onDestroyView closes it.
		mCursor = mDb.mDb.rawQuery(selectChildren, new String[] { "" + mScreenID });
		mAdapter = new MenuScreenAdapter(mParent, mCursor);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		return v;
	}

	/**
	 * Returns white for null, empty or unparsable input; Color.parseColor takes "#RRGGBB" or
	 * "#AARRGGBB", so stored values must be six or eight hex digits.
	 */
	public int processColor(String colorString) {
		int result;
		if (colorString == null || colorString.length() == 0) {
			return Color.WHITE;
		} else {
			try {
				result = Color.parseColor("#" + colorString);
			} catch (Exception e) {
				Log.e(TAG, "Error converting color " + colorString + ", using white.");
				result = Color.WHITE;
			}
		}
		return result;
	}

	/***********************************************************
	 * onStart
	 ***********************************************************/
	@Override
	public void onStart() {
		super.onStart();
	}

	/***********************************************************
	 * onStop
	 ***********************************************************/
	@Override
	public void onStop() {
		super.onStop();
	}

	/***********************************************************
	 * onDestroyView
	 ***********************************************************/
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the children cursor with the view; onCreateView opens a new one if the view is
		// rebuilt.
		mCursor.close();
	}

	/***********************************************************
	 * onDestroy
	 ***********************************************************/
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***********************************************************
	 * onResume
	 ***********************************************************/
	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view under the fixed name "Menu Screen" each time the fragment resumes.
		track("Menu Screen");
	}

	/***********************************************************
	 * onItemClick
	 ***********************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view
		mCursor.moveToPosition(position - 1);
		// With the header at position 0, list position 3 maps to cursor row 2, whose _id names the
		// child screen to open.
		int newID = mCursor.getInt(mCursor.getColumnIndex("_id"));
		ScreensLoader.loadScreen(mParent, newID, null);
	}

	/*************************************************************************
	 * MenuScreenAdapter
	 *************************************************************************/
	private class MenuScreenAdapter extends CursorAdapter {
		private String[] values;
		private int screenID;
		private Context context;

		/**
		 * CursorAdapter reuses row views, creating them in newView and filling them from the
		 * children cursor in bindView.
		 */
		public MenuScreenAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false because the ListView attaches the row itself.
			return inflater.inflate(R.layout.screens_menu_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.background);
			bg.setBackgroundColor(colorMenuBkg);

			TextView tv = (TextView) view.findViewById(R.id.title);
			String s = cursor.getString(cursor.getColumnIndex("title"));
			// Visibility is reset first because a recycled row may have been hidden for an earlier
			// item with no title.
			tv.setVisibility(View.VISIBLE);
			if (s != null && s.length() > 0 && !s.equals("null"))
				tv.setText(Utils.escapeEdgeHTML(s));
			else
				tv.setVisibility(View.GONE);
			tv.setTextColor(colorMenuTitle);

			tv = (TextView) view.findViewById(R.id.description);
			s = cursor.getString(cursor.getColumnIndex("summary"));
			tv.setVisibility(View.VISIBLE);
			if (s != null && s.length() > 0 && !s.equals("null"))
				tv.setText(Utils.escapeEdgeHTML(s));
			else
				tv.setVisibility(View.GONE);
			tv.setTextColor(colorMenuBody);

			ImageView img = (ImageView) view.findViewById(R.id.nav_disclosure);
			// The disclosure arrow is tinted with the menu summary color; SRC_ATOP keeps the
			// icon's shape and replaces its color.
			Drawable d = img.getDrawable();
			if (d != null) {
				PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
				d.setColorFilter(colorMenuBody, mode);
			}
		}
	}
}
