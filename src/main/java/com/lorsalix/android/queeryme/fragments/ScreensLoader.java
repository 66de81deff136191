package com.lorsalix.android.queeryme.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Opens a Screens row in the content frame: a "menu" screen as a MenuScreenFragment, any other
 * type as an InfoScreenFragment. The title defaults to the screen's own.
 */
public class ScreensLoader {
	private static final String TAG = "ScreensLoader";

	public static void loadScreen(Context context, int screenId, String title) {
		Screen screen = DataVault.getScreen(screenId);
		if (screen == null) {
			Log.e(TAG, "No screen " + screenId);
			return;
		}

		Fragment fragment;
		if ("menu".equals(screen.getType()))
			fragment = new MenuScreenFragment();
		else
			fragment = new InfoScreenFragment();

		Bundle args = new Bundle();
		args.putInt("screen_id", screenId);
		args.putString("title", title != null ? title : screen.getTitle());
		fragment.setArguments(args);

		MainActivity.TheMainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack("screen")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}
}
