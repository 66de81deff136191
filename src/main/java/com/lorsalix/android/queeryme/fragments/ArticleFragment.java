/*
 * Shows stories in a swipeable pager that opens on the requested story, with buttons that act on
 * the story currently on screen. onCreate reads the story id and optional id list from the
 * arguments and builds the page adapter, and onCreateView attaches that adapter and moves to the
 * starting page. Email, share, comment and text-size actions look up the article for the current
 * page when clicked. The text-size dialog calls back into changeBaseTextSize, which saves the size
 * and rebuilds the adapter so every page is recreated.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.ArticleSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Fragment object to display a story.
 * 
 */
public class ArticleFragment extends MetaFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TextSizeInterface
{
	protected String TAG = "ArticleFragment";

	/**
	 * Id of the story to show first; the pager starts on its position within stories.
	 */
	private int startID = 0;
	/**
	 * Story ids in pager order; the adapter maps each page position to one of these ids.
	 */
	private int stories[];
	private ArticleSlideAdapter adapter;
	private ViewPager mPager;
	private SharedPreferences mPrefs;

	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{	    
	    super.onCreate(savedInstanceState);

	    // Arguments are required here; Bundle.getInt yields 0 when "storyid" is absent.
	    startID = getArguments().getInt("storyid");
	    if (getArguments().containsKey("stories"))
	    {
	    	stories = getArguments().getIntArray("stories");
	    }
	    else
	    {
	    	// Without a list the pager has one page, e.g. storyid 42 gives stories {42}.
	    	stories = new int[1];
	    	stories[0] = startID;
	    }

		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		adapter = new ArticleSlideAdapter(stories, getChildFragmentManager());
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

    @Override
    public View 
	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_article, container, false);
    	
    	ImageButton commentButton = (ImageButton)v.findViewById(R.id.commentButton);
    	commentButton.setOnClickListener(this);
    	ImageButton emailButton = (ImageButton)v.findViewById(R.id.emailButton);
    	emailButton.setOnClickListener(this);
    	ImageButton shareButton = (ImageButton)v.findViewById(R.id.shareButton);
    	shareButton.setOnClickListener(this);
    	ImageButton textButton = (ImageButton)v.findViewById(R.id.textButton);
    	textButton.setOnClickListener(this);

    	mPager = (ViewPager)v.findViewById(R.id.pager);
    	mPager.setAdapter(adapter);
    	mPager.setOnPageChangeListener(this);

    	// Linear search for the start page, e.g. stories {7, 42, 9} with startID 42 gives start 1;
    	// if the id is not in the list, start stays 0 and the first page is shown.
    	int start = 0;
    	for (int i = 0; i < stories.length; i++)
    	{
    		if (stories[i] == startID)
    		{
    			start = i;
    			break;
    		}
    	}
    	
    	mPager.setCurrentItem(start);
    	
    	return v;
	}
    
    @Override
    public void
    onResume()
    {
    	super.onResume();

    	track("Article Page");
    	
    	// On the first run only, give the user a hint 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);		
		// Only the presence of the key is tested, so the hint appears until "swipe_hint" has been
		// written once.
		if (prefs.contains("swipe_hint") == false)
		{
			Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip " +
					"through additional information in this view.", null);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("swipe_hint", 1);
			editor.commit();
		}
    }

	@Override
	public void 
	onPageSelected(int pos)
	{
		// Keeps the action bar title in step with the page the user has swiped to.
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void 
	onClick(View v) 
	{
		// Every button works on the story at the current pager position, not necessarily startID.
		int pos = mPager.getCurrentItem();
		int itemId = adapter.getItemID(pos);
		Article article = DataVault.getArticle(itemId);

		if (v.getId() == R.id.emailButton)
				{
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to apps that handle email.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());

			// Body is a translated lead-in, the application name, the quoted title, the summary, a
			// link ending in the article id and a translated instruction.
			String body = "";
			body += DataVault.translateString("I thought you might be interested in the following story from") + " ";
			body += Common.APPLICATION + ":\n\n";
			body += "\"" + article.getTitle() + "\"\n";
			body += article.getSummary() + "\n\n";
			body += "http://www.stories.example/?" + article.getId() + "\n\n";
			body += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
					
			intent.putExtra(Intent.EXTRA_TEXT, body);
			
			try
			{
				startActivity(Intent.createChooser(intent, "Send mail..."));
			}
			catch (ActivityNotFoundException ex) 
			{
				// Shown when no activity can handle the chooser intent.
				Toast.makeText(MainActivity.TheMainActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.getId() == R.id.commentButton)
		{
			// If we are here, it is because the user wants to comment
			
			if (mPrefs.getLong("EdgeAccountUserId", -1) == -1)
			{
				// This branch runs when no EdgeAccountUserId is stored (the default -1), so the
				// login screen opens instead of the comment form; the "newsarticle" back-stack
				// entry lets Back return here.
				FragmentManager fm = getFragmentManager();

				LoginFragment fragment = new LoginFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("My Login"));
				fragment.setArguments(args);
				
				fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("newsarticle").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();						
			}
			else
			{
				FragmentManager fm = getFragmentManager();
				
				CommentFragment fragment = new CommentFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("Sound off!"));
				// The comment screen receives the story id as a string, not an int.
				args.putString("story_id", "" + article.getId());
				fragment.setArguments(args);
				
				fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("newsarticle").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();		
			}
		}
		else if (v.getId() == R.id.shareButton)
		{
			// Same body as the email action, but text/plain lets any text-sharing app receive it;
			// a missing handler is silently ignored.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());

			String body = "";
			body += DataVault.translateString("I thought you might be interested in the following story from") + " ";
			body += Common.APPLICATION + ":\n\n";
			body += "\"" + article.getTitle() + "\"\n";
			body += article.getSummary() + "\n\n";
			body += "http://www.stories.example/?" + article.getId() + "\n\n";
			body += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
					
			intent.putExtra(Intent.EXTRA_TEXT, body);

			try
			{
				startActivity(Intent.createChooser(intent, "Share with..."));
			}
			catch (ActivityNotFoundException ex) { }
		}
		else if (v.getId() == R.id.textButton)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Falls back to 16 when no size has been saved yet.
			int fontSize = prefs.getInt("font_size", 16);
			
			TextSizeDialogFragment dialog = new TextSizeDialogFragment();
			// Giving the dialog this fragment as its parent is what routes the chosen size back to
			// changeBaseTextSize.
			dialog.myParent = this;
			dialog.currentFontSize = fontSize;
			dialog.show(this.getFragmentManager(), "TextSizeDialogFragment");				
		}
	}

	@Override
	public void 
	changeBaseTextSize(int size) 
	{
		Log.e(TAG, "Changing base text size to " + size);

		// Need to store their new settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("font_size", size);
		editor.commit();

		// Recreate the pager adapter so the pages pick up the new font size
		int current = mPager.getCurrentItem();
		// A fresh adapter makes the pager rebuild its pages, which then read the newly saved size.
		adapter = new ArticleSlideAdapter(stories, getChildFragmentManager());
    	mPager.setAdapter(adapter);
    	// Returns the reader to the page they were on, since attaching a new adapter does not keep
    	// the previous position.
    	mPager.setCurrentItem(current);
		
		adapter.notifyDataSetChanged();
	}
}
