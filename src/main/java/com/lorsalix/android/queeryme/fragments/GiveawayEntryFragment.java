/*
 * Lets a logged-in user enter the giveaway named by the "giveid" argument. onCreate reads the
 * giveaway's name from the local Giveaway table for the header. The Enter button checks the stored
 * account ID: when one is present, EnterContestTask shows progress and runs a GiveawayEntryTask in
 * the background; otherwise the login screen opens. On success the account is refreshed and a
 * confirmation shown, whose dismissal closes this screen; on failure an error dialog appears.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.GiveawayEntryTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

/**
 * Fragment for entering a giveaway.
 * 
 *
 */
public class GiveawayEntryFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener {
	private Database mDb;
	private Activity mParent;
	private int giveID;
	/**
	 * Stays null when no Giveaway row has this id.
	 */
	private String giveName;
	
	public GiveawayEntryFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mDb = Database.getSingleton(getActivity().getApplicationContext());
    	mParent = getActivity();

    	giveID = getArguments().getInt("giveid");
    	getActivity().getActionBar().setTitle(mDb.translateString("Enter Giveaway"));
    	
    	// get the give name
    	String queryString = "SELECT _id, name FROM Giveaway WHERE _id=?";
		Cursor c = mDb.mDb.rawQuery(queryString, new String[] { ""+giveID });
		if (c.moveToFirst()) {
			// The name is passed through Utils.escapeEdgeHTML before being shown in the header.
			giveName = Utils.escapeEdgeHTML(c.getString(1));
		}
		c.close();
	}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_enter_giveaway, parent, false);
        
    	TextView tv = (TextView)v.findViewById(R.id.headertext);
    	tv.setText(mDb.translateString("Click the button below to enter to win ")+giveName);
    	
    	Button b = (Button)v.findViewById(R.id.enterButton);
    	b.setOnClickListener(this);
        
        return v;
    }

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.enterButton) {
			// is the user logged in?
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			long userID = prefs.getLong("EdgeAccountUserId", -1);
			
			// -1 is the default when no account ID is stored, so it means nobody is logged in.
			if (userID!=-1) {
				new EnterContestTask().execute();
			} else {
				FragmentManager fm = getFragmentManager();

                LoginFragment fragment = new LoginFragment();
                Bundle args = new Bundle();
                args.putString("title", mDb.translateString("My Login"));
                fragment.setArguments(args);
                // The login screen replaces this one on the back stack under the name "html", so
                // Back returns here.
                fm.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack("html")
            	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();			
			}			
		}	
	}	

	private void entryComplete() {
		// The account refresh comes before the isAdded check, so it runs even when the user has
		// left this screen.
		MainActivity.TheMainActivity.refreshAccount();
		// Left while the entry was sent: there is no screen to show the answer on.
		if (!isAdded())
			return;
       
		// Passing this fragment as listener routes the dismissal to okDismissed, which closes the
		// screen.
		Utils.showOKDialog(getActivity(), "Entry Successful", 
        		"You have been entered in this contest. You will be notified via email when it is awarded.", this);
	}
	
	@Override
	public void okDismissed() {
		// Hides any open keyboard, then pops back to the previous screen.
		Utils.hide_keyboard(getActivity());
        getFragmentManager().popBackStackImmediate();	
	}
	
	/**
	 * Task for submitting entry into a giveaway.
	 * 
	 *
	 */
	public class EnterContestTask extends AsyncTask<Void, Void, Void> {
		private SimpleProgressDialog progress;
		private GiveawayEntryTask mTask;

		public EnterContestTask() {
			 // get the user ID from preferences
			long userid = PreferenceManager.getDefaultSharedPreferences(mParent).getLong("EdgeAccountUserId", -1);
			// Both ids are sent as strings. The user ID is read again here and defaults to -1 if
			// none is stored.
			mTask = new GiveawayEntryTask(""+giveID, ""+userid);
		}		

		@Override
		protected Void doInBackground(Void... params) {		
			mTask.run();
			return null;
		}
		  
		@Override
		protected void onPostExecute(Void result) {
		    super.onPostExecute(result);

			// Set in onPreExecute, which runs before this method, so the dismiss always has a
			// dialog.
			progress.dismiss();

		    // The entry task's success flag alone decides between confirmation and error.
		    if (mTask.getSuccess()) {
		    	entryComplete();    		    		
		    } else {
		    	DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", mParent);
		    }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new SimpleProgressDialog(mParent);
			progress.show();
		}
	}
}
