/*
 * Shows who is signed in, using the stored user handle or, when that is empty, the stored login,
 * with a translated sign-out button. Signing out clears the stored user, tells the main activity
 * that the account changed, and then pops this screen off the back stack.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * The signed-in account, with a button that signs out and goes back.
 */
public class AccountFragment extends MetaFragment implements View.OnClickListener {
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefs are read once in onCreate so that onCreateView and onClick work on the same
		// default preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_account, container, false);

		String user = prefs.getString("userhandle", "");
		// An empty or missing handle falls back to the login name. When both are empty, the label
		// shows only the translated prefix followed by a space.
		if (user.length() == 0)
			user = prefs.getString("EdgeAccountLogin", "");
		TextView tv = (TextView) v.findViewById(R.id.accountName);
		tv.setText(DataVault.translateString("Signed in as") + " " + user);

		Button button = (Button) v.findViewById(R.id.signoutButton);
		button.setText(DataVault.translateString("Sign out"));
		button.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		PrideUser.clearUserFromSettings(prefs.edit());
		MainActivity.TheMainActivity.accountChanged();
		getFragmentManager().popBackStack();
	}
}
