/*
 * Renders one stored screen as HTML in a WebView. onCreate reads "screen_id", puts the translated
 * title in the action bar, and keeps it for the page. createHtml reads the screen's row and fills
 * a raw HTML template with its colours, the body, the title, font sizes from the "font_size"
 * preference, an optional photo and the child-screen list. Page scripts reach the app through a
 * JavaScript bridge that opens child screens. The text button opens a size dialog, and
 * changeBaseTextSize stores the new size and rebuilds the page.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class InfoScreenFragment extends MetaFragment implements View.OnClickListener, TextSizeInterface {
	
	private final String TAG="ScreensFragment";
	private MainActivity mParent;
	private Database mDb;
	protected WebView mWebView;
	protected int mScreenID;
	/**
	 * Created with the fragment, so it is bound to the constructing thread's Looper; launchChild
	 * posts work here from the JavaScript bridge thread.
	 */
	private Handler mHandler = new Handler();
	protected String mTitle;
	
	public InfoScreenFragment(){
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParent=(MainActivity) getActivity();
        mScreenID=getArguments().getInt("screen_id");
        mDb = Database.getSingleton(getActivity().getApplicationContext());

        // The translated title is cleaned and escaped once, then used both for the action bar and
        // for the template's __TITLE__ slot.
        mTitle=Utils.escapeEdgeHTML(Utils.cleanupTextField(mDb.translateScreen(mParent, mScreenID).get("title")));
        
        if (mTitle!=null && mTitle.length()>0)
        	getActivity().getActionBar().setTitle(mTitle);
 
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_info_screen, parent, false);
		mWebView = (WebView) v.findViewById(R.id.screensWebView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        
        try {
			createHtml(mScreenID);
		} catch (Exception e1) {
			Log.e(TAG,"error creating html for screen: "+mScreenID,e1);
		}

        MyJavascriptInterface jsInterface=new MyJavascriptInterface();
        
        // Page scripts see the bridge as a global object named "interface".
        mWebView.addJavascriptInterface(jsInterface, "interface");
    	
    	ImageButton button = (ImageButton) v.findViewById(R.id.textButton);
        button.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.textButton){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The default of 16 matches createHtml's default, so the dialog starts at the size
			// actually shown.
			int currentFontSize=prefs.getInt("font_size",16);
			
			TextSizeDialogFragment newFragment=new TextSizeDialogFragment();
			// The dialog gets this fragment as its TextSizeInterface target, plus the current size
			// to start from.
			newFragment.myParent=this;
			newFragment.currentFontSize=currentFontSize;
			newFragment.show(getFragmentManager(), "TextSizeDialogFragment");
		}
	}

	final class MyJavascriptInterface {

	    /**
	     * Does nothing; it gives the page a method it can call without error.
	     */
	    @JavascriptInterface
	    public void onload() {
	    }

	    //This is not called on the UI thread. Post a runnable to invoke!
	    @JavascriptInterface
	    public void launchChild(String childID) {
	    	
	    	// Bridge methods run on a WebView background thread, so loading the child screen is
	    	// posted to mHandler; childID must parse as an integer, and the parse happens inside
	    	// the posted runnable.
	    	mHandler.post(new Runnable() {
	            public void run() {
	        		ScreensLoader.loadScreen(mParent, Integer.parseInt(childID), null);
	            }
	        });
	    }

	    
	}
	
    public void onResume(){
    	super.onResume();
    	track("Information Screen");
    }

	/***
	 * Change the font size
	 * @param textSize
	 */
	@Override
	public void changeBaseTextSize(int textSize) {
		
		Log.e(TAG, "Changing base text size to " + textSize);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
	    // commit writes synchronously, so the createHtml call below already reads the new size.
	    editor.putInt("font_size", textSize);
        editor.commit();
	    
	    try {
			createHtml(mScreenID);
		} catch (Exception e1) {
			Log.e(TAG,"error creating html for screen: "+mScreenID,e1);
		}
	}



	
	
	private void createHtml(int screenid) throws Exception{
		String MY_QUERY
        = "SELECT body, colorBkg, colorBody, colorMenuBkg, colorMenuSummary, colorMenuTitle, colorTitle, gotPhoto, photoHeight, photoWidth, summary, title, type, url, _id FROM Screens WHERE _id="+screenid;
		
		// screenid is an int, so the WHERE clause holds only digits; if no row matches,
		// moveToFirst is false and the WebView is left unchanged.
		Cursor c = mDb.mDb.rawQuery(MY_QUERY, new String[0]);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int fontSize=prefs.getInt("font_size",16);
		
		try {
			
			if (c.moveToFirst()) {
				
				// Column indexes follow the SELECT order; only the first eight columns are read
				// here.
				String body=Utils.cleanupTextField(c.getString(0));
				String colorBkg=Utils.cleanupTextField(c.getString(1));
				String colorBody=Utils.cleanupTextField(c.getString(2));
				String colorMenuBkg=Utils.cleanupTextField(c.getString(3));
				String colorMenuSummary=Utils.cleanupTextField(c.getString(4));
				String colorMenuTitle=Utils.cleanupTextField(c.getString(5));
				String colorTitle=Utils.cleanupTextField(c.getString(6));
				String gotPhoto=Utils.cleanupTextField(c.getString(7));
				
				String htmltemplate=StringUtil.loadRawResourceString(getResources(), R.raw.viewscreentemplate);
				
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__LINKCOLOR__",Common.ACCENT_COLOR_HEX);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__BKGCOLOR__",colorBkg);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__TITLECOLOR__",colorTitle);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__BODYCOLOR__",colorBody);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__CHILDBKGCOLOR__",colorMenuBkg);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__CHILDTITLECOLOR__",colorMenuTitle);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__CHILDSUMMARYCOLOR__",colorMenuSummary);
				
				// The title is 8pt larger than the body: the default 16 gives a 16pt body and a
				// 24pt title.
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__BASEFONT__",fontSize+"pt");
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__TITLEFONT__",(fontSize+8)+"pt");
				
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__TITLE__",mTitle);
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__BODY__",body);
				
				
				// Only a gotPhoto value of exactly "1" fills __IMAGE__; any other value leaves
				// that placeholder as it is.
				if (gotPhoto.equals("1")){
					htmltemplate=StringUtil.replaceAll(htmltemplate,"__IMAGE__","http://www.labs-host.example/apps/"+Common.XML_VERSION+"/images_screenphoto.php?id="+mScreenID);
				}
				
				// The child-screen HTML built by Database.loadScreenChildren is inserted in place
				// of __CHILDREN__.
				htmltemplate=StringUtil.replaceAll(htmltemplate,"__CHILDREN__",Database.loadScreenChildren(mParent, Integer.toString(mScreenID)));
				htmltemplate=Utils.prepEdgeHTML(htmltemplate);
				mWebView.loadDataWithBaseURL(null, htmltemplate, "text/html", "UTF-8", "about:blank");
			}  
		} finally {
			// The cursor closes even when filling the template throws; the exception still reaches
			// the callers, which log it.
			c.close();
		}
		
	}
	

}
