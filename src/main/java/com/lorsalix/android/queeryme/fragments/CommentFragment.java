/*
 * Collects a text comment for the story named by the "story_id" argument and uploads it in the
 * background. Save with an empty field behaves like Cancel: it hides the keyboard and pops the
 * back stack. Save with text starts PostCommentTask, which shows a progress dialog, runs a
 * CommentUploadTask off the UI thread, then either toasts a thank-you and closes the screen or
 * shows an error dialog. All visible labels pass through the database's translateString.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.CommentUploadTask;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

/**
 * Fragment for entering text-only comments
 * 
 *
 */
public class CommentFragment extends MetaFragment implements View.OnClickListener {
	private Activity mParent;
	private Database mDb;
	private EditText mEditField;
	private CommentFragment mContext = this;
	/**
	 * Stays null when the fragment was created without arguments.
	 */
	private String mStoryId;

	/** Fragment constructor. Nothing much to do here... */
	public CommentFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	mParent = getActivity();
    	mDb = Database.getSingleton(getActivity().getApplicationContext());
    	
    	Bundle b = getArguments();
		if (b != null) {
			mStoryId = getArguments().getString("story_id");				
		}
		
		setTitle(mDb.translateString("Sound off!"));
	}
	
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {        
    	View v = inflater.inflate(R.layout.fragment_comment, parent, false);
    	
    	mEditField = (EditText)v.findViewById(R.id.editText);
    	// Focusing the field and forcing the soft keyboard visible lets the user start typing at
    	// once.
    	mEditField.requestFocus();
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    
    	// set up all the text
    	TextView tv = (TextView)v.findViewById(R.id.topText);
    	tv.setText(mDb.translateString("Enter your comment for this story below:"));

    	Button b = (Button)v.findViewById(R.id.saveButton);
    	b.setText(mDb.translateString("Save"));
    	b.setOnClickListener(this);
    	
    	Button b1 = (Button)v.findViewById(R.id.cancelButton);
    	b1.setText(mDb.translateString("Cancel"));
    	b1.setOnClickListener(this);
    	
    	return v;
    }

	@Override 
	public void onResume() {
		super.onResume();

	}

	@Override 
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.saveButton) {
			// did they enter a comment or just want to go back?
			if (mEditField.getText().toString().length()==0) {
				Utils.hide_keyboard(mParent);
				getFragmentManager().popBackStackImmediate();
				
			} else {
				// post the comment
				new PostCommentTask(mEditField.getText().toString()).execute();
			}
			
		} else if (v.getId()==R.id.cancelButton) {
			Utils.hide_keyboard(getActivity());
			getFragmentManager().popBackStackImmediate();
			
		}
	}
	
	/** 
	 * Called once a comment has been submitted successfully
	 */
	private void commentSubmitted() {
       
		// Shown only after the upload task reports success.
		Toast toast = Toast.makeText(mParent, mDb.translateString("Thanks for commenting on this story. " +
				"Your comment has been submitted to our editorial team for approval and publishing."), Toast.LENGTH_LONG);
        toast.show();
        
        Utils.hide_keyboard(mParent);
        // Closes the comment screen and returns to the story it came from.
        getFragmentManager().popBackStackImmediate();
	}
	
	/**
	 * Task for submitting the comment.
	 * 
	 */
	public class PostCommentTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute, which AsyncTask runs on the UI thread before doInBackground, so
		 * it is set by the time onPostExecute dismisses it.
		 */
		private SimpleProgressDialog progress;
		private CommentUploadTask mCommentUploadTask;
		
		public PostCommentTask(String body) {
			// get the user ID from preferences
			long userid = PreferenceManager.getDefaultSharedPreferences(mParent).getLong("EdgeAccountUserId", -1);
			// The constructor runs on the calling thread when the task is built. The user ID
			// defaults to -1 when no account ID is stored and is sent as a string. The body is
			// passed through Utils.unescapeEdgeHTML before upload.
			mCommentUploadTask = new CommentUploadTask(mStoryId, ""+userid, Utils.unescapeEdgeHTML(body));
		}		

		@Override
		protected Void doInBackground(Void... params) {		
			// Runs the upload synchronously on the background thread; the outcome is read later
			// through getSuccess.
			mCommentUploadTask.run();
			return null;
		}
		  
		@Override
		protected void onPostExecute(Void result) {
		    super.onPostExecute(result);

			progress.dismiss();

		    // The upload task's success flag alone decides between the thank-you path and the
		    // error dialog.
		    if (mCommentUploadTask.getSuccess()) {
		    	commentSubmitted();    		    		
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
