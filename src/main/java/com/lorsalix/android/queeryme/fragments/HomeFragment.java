/*
 * Shows a home screen with a fading, rotating welcome panel and, when a screen is passed in, that
 * screen's background colour and a background image sized to the display. onCreate reads the
 * arguments: a launch ID used when the logo is tapped, and an optional screen. Each onResume asks
 * DataVault to refresh welcomes, with this fragment as the notifier. When dataSetChanged reports
 * "welcomes", loadFinished shows the first welcome and, if there are several, starts a Timer whose
 * AdTask wraps the loadNextWelcome handler, whose messages call nextWelcome. onDestroy cancels
 * that timer.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.data.Welcome;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.thread.AdTask;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.Timer;

public class HomeFragment extends AdFragment implements View.OnClickListener, DataVault.DataSetNotifier {
	
	protected String TAG="HomeFragment";
	/**
	 * loadFinished multiplies this by 1000 because Timer takes milliseconds, and uses the result
	 * as both the first delay and the repeat period.
	 */
	final private int WELCOME_DELAY_SECONDS=12; // 12 seconds between welcome ads.

	protected LinearLayout mNewsWindow;
	private WebView mText;
	private TextView mTitle;
	private LinearLayout mTitleBar;
	private ImageView mTitleBarIcon;
	protected Activity mParent;
	private ImageView mLogo;
	protected Database mDb;
	
	/**
	 * Created only when more than one welcome exists; any earlier timer is cancelled before being
	 * replaced.
	 */
	private Timer mWelcomeTimer=null;
	/**
	 * Screen ID passed to launchByID when the logo is tapped; 0 means the logo gets no click
	 * listener.
	 */
	private int autoLaunch=0;
	/**
	 * Stays null when there are no arguments or when "menuvar2" is null, empty or "0".
	 */
	private Screen screen=null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParent=getActivity();
		
        Bundle args=getArguments();
		if (args!=null){
			// When arguments exist, "menuvar1" is parsed with Integer.parseInt, so it must hold an
			// integer string or parseInt throws.
			autoLaunch=Integer.parseInt(args.getString("menuvar1"));
			String screenID=args.getString("menuvar2");
			if (screenID!=null && screenID.length()>0 && !screenID.equals("0"))
				screen=DataVault.getScreen(Integer.parseInt(screenID));
		}

        mDb = Database.getSingleton(getActivity().getApplicationContext());
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
	    View v = inflater.inflate(R.layout.fragment_home, parent, false);

        mNewsWindow = (LinearLayout)v.findViewById(R.id.homeNewsWindow);
        mTitleBar = (LinearLayout)v.findViewById(R.id.newsTitleBar);
        mTitle = (TextView)v.findViewById(R.id.newsTitle);
        mText = (WebView)v.findViewById(R.id.newsText);
       
        RelativeLayout background=(RelativeLayout) v.findViewById(R.id.background);
        if (background!=null && screen!=null){
        	try{
        		// The stored colour has no leading '#', so "336699" becomes "#336699"; parseColor
        		// rejects bad values, and the empty catch keeps the layout's own background.
        		background.setBackgroundColor(Color.parseColor("#"+screen.getBackgroundColor()));
        	}
        	catch(Exception e){
        		
        	}
        }
        
        mLogo=(ImageView)v.findViewById(R.id.logo);
        if (mLogo!=null){
        	if (autoLaunch!=0){
        		mLogo.setOnClickListener(this);
        	}
        	if (screen!=null){
        		
        		// Uses the full display size, not the view's size; a 1920x1080 display picks the
        		// landscape image with maxwidth=1920, and a 1080x1920 display picks the portrait
        		// one with maxwidth=1080.
        		Display display = MainActivity.TheMainActivity.getWindowManager().getDefaultDisplay();
        	      Point size = new Point();
        	      display.getSize(size);
        	      int width = size.x;
        	      int height = size.y;
        		
        		String queryURL;
        		if (width>height)
        			queryURL="http://www.app-host.example/display/viewimage_screenBackgroundLandscape.php?id="+screen.getId()+"&maxwidth="+width;
        		else
        			queryURL="http://www.app-host.example/display/viewimage_screenBackgroundPortrait.php?id="+screen.getId()+"&maxwidth="+width;
        		// The downloader fetches the image into mLogo once execute starts it.
        		ImageDownloader downloader=new ImageDownloader(MainActivity.TheMainActivity,mLogo,true); 
        		downloader.execute(queryURL);
        	}
        }
        
        
        int iconcolor=getResources().getColor(R.color.welcome_icon_color);
        PorterDuff.Mode mode=PorterDuff.Mode.SRC_ATOP;
        mTitleBarIcon=(ImageView)v.findViewById(R.id.titleIcon);
        // SRC_ATOP keeps the icon's shape and alpha but paints it in the welcome icon colour.
        Drawable icon=mTitleBarIcon.getDrawable();
        icon.setColorFilter(iconcolor,mode);
        
        // Hidden until the welcomes have been loaded.
        mNewsWindow.setVisibility(View.GONE);
        
        return v;
	}
	

	@Override
	public void onResume() {
		super.onResume();

        // Refreshing on every resume means dataSetChanged, and with it loadFinished, can run many
        // times in the fragment's life.
        DataVault.refreshWelcomes(this);
        
        Log.e(TAG,"Resuming...");
        track("Home Page");
	}
	
	@Override
	public void dataSetChanged(String name) {
    	Log.e(TAG,"Data set has been changed:"+name);
		// Notifications for any other data set are ignored.
		if ("welcomes".equals(name))
			loadFinished();
	}


	@Override
	public void onDestroy() {
    	Log.e(TAG,"Welcome page destroy.");
		super.onDestroy();
		// Cancelling stops further ticks from reaching the handler after the fragment is gone.
		if (mWelcomeTimer!=null)
			mWelcomeTimer.cancel();
	}
	
	/**
	 * Fills the panel with the first welcome before making it visible, then fades it from alpha 0
	 * to 1 over 1000 ms with the body collapsed; with zero welcomes the panel stays hidden.
	 */
	private void loadFinished() {
		int num=DataVault.numWelcomes();
		if (num>0){
			nextWelcome();
			mNewsWindow.setAlpha(0);
			mNewsWindow.setVisibility(View.VISIBLE);
	        mText.setVisibility(View.GONE);
            mTitleBar.setOnClickListener(this);
            
            // Make the data appear with a nice animation.
            int duration=1000;
            mNewsWindow.animate().alpha(1f).setDuration(duration).setListener(null);

			if (num>1){
				// Needed because each resume reloads the welcomes; without it, every resume would
				// add another timer ticking in parallel.
				if (mWelcomeTimer!=null)
					mWelcomeTimer.cancel();
				mWelcomeTimer=new Timer();
				mWelcomeTimer.schedule(new AdTask(loadNextWelcome), WELCOME_DELAY_SECONDS*1000, WELCOME_DELAY_SECONDS*1000);
			}
		}
		else{
			mNewsWindow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Toggles the welcome body, and swaps the title-bar icon to the next-story icon when
		// expanding or the prev-story icon when collapsing, tinted like the initial icon.
		if (v==mTitleBar){
			 int iconcolor=getResources().getColor(R.color.welcome_icon_color);
		     PorterDuff.Mode mode=PorterDuff.Mode.SRC_ATOP;
			if (mText.getVisibility()==View.GONE){
            	mText.setVisibility(View.VISIBLE);
            	Drawable c=getResources().getDrawable(R.drawable.ic_action_next_story);
        		c.setColorFilter(iconcolor,mode);
            	mTitleBarIcon.setImageDrawable(c);
            } else {
            	mText.setVisibility(View.GONE);
            	Drawable c=getResources().getDrawable(R.drawable.ic_action_prev_story);
            	c.setColorFilter(iconcolor,mode);
            	mTitleBarIcon.setImageDrawable(c);	
            }
		}
		else if (v==mLogo){
			MainActivity.TheMainActivity.launchByID(autoLaunch);
		}
	}
	
	 /**
	  * Handler() binds to the Looper of the thread that constructs the fragment, so timer ticks
	  * run nextWelcome on that thread and not on the Timer thread.
	  */
	 private Handler loadNextWelcome = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	nextWelcome();
	        }
	    };
	    

		private void nextWelcome(){
			// Ticks can still arrive while the fragment is detached; getResources needs an
			// attached fragment, so such ticks are skipped.
			if (isAdded()){
				Welcome w = DataVault.getNextWelcome();
				 if (w!=null){
					 if (mTitle!=null){
						 String s=w.getTitle();
						 // A missing title, an empty title or the literal text "null" all fall
						 // back to the default heading.
						 if (s==null || s.length()==0 || s.equals("null")){
							 s="News & Happenings";
						 }
						 mTitle.setText(DataVault.translateString(s));
					 }
					 
					 if (mText!=null){
						 String s=Utils.prepWebViewHTML(w.getBody());
						 
						 // The charset is given inside the MIME type, so the body is read as
						 // UTF-8.
						 mText.loadData(s,"text/html; charset=utf-8",null);
						 
						 WebSettings webSettings = mText.getSettings();
		                 
		                 Resources res=getResources();
		                 // The minimum font size comes from a resource and is applied again each
		                 // time a welcome loads.
		                 int fontsize=res.getInteger(R.integer.minimim_webview_font);
		                 Log.e(TAG,"WV size:"+fontsize);
		                 webSettings.setMinimumFontSize(fontsize);
					 }
						
				 }
			}
		 }

		}
