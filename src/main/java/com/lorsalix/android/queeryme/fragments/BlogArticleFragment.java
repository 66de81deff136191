/*
 * Shows one blog article in a WebView by filling a raw HTML template with the Blog row, the
 * translated title and body, the comments and optional ad blocks. The user can email or share the
 * article, change the text size, and step to the previous or next id in the "blogs" argument
 * array. Showing an article starts a BlogsDetailImage loader on the shared thread pool and then
 * calls createHtml; a text size change reruns createHtml alone. Page script calls onPicClick
 * through the "interface" bridge, which posts to the main thread to show the loaded image
 * enlarged. The email and share handlers read mTitle, mSummary and mBlogID, which createHtml sets
 * on each render.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.BlogsDetailImage;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageEnlargeView;

import java.util.Map;

public class BlogArticleFragment extends MetaFragment implements View.OnClickListener, TextSizeInterface {

	private WebView mWebView;

	private String mTitle;
	private String mSummary;
	private String mLink;
	/**
	 * String form of the Blog row's _id; used in the shared link and to load comments.
	 */
	private String mBlogID;
	private MyJavascriptInterface mJSInterface;

	private ImageEnlargeView mEnlargeView;
	/**
	 * Replaced on every article change; onPicClick always reads the current loader's bitmap,
	 * caption and source.
	 */
	private BlogsDetailImage mBlogDetailLoader;
	/**
	 * Created with the fragment on the main thread, so posts from the JavaScript bridge thread run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Ordered article ids used for prev/next; when null, both menu actions return false.
	 */
	private int[] blogs;
	private int blogID;
	private SharedPreferences mPrefs;
	private Activity mParent;
	protected String TAG = "BlogArticleFragment";
    protected BlogArticleFragment mContext = this;

	private Database mDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mParent = getActivity();

        //get a handle to the DB
        mDb = Database.getSingleton(getActivity().getApplicationContext());
        Bundle args = getArguments();

    	// Arguments are read without a null check, so this fragment must be created with a Bundle.
    	blogID = args.getInt("blogid");
		String title = args.getString("title");
        blogs = args.getIntArray("blogs");
        // The argument title is shown until createHtml replaces it with the translated title.
        getActivity().getActionBar().setTitle(title);

		mEnlargeView = new ImageEnlargeView(getActivity());
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v;

		v = inflater.inflate(R.layout.fragment_blog_article, parent, false);

		mWebView = (WebView)v.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);


		ImageButton button = (ImageButton)v.findViewById(R.id.emailButton);
		button.setOnClickListener(this);
		ImageButton textButton = (ImageButton)v.findViewById(R.id.textButton);
		textButton.setOnClickListener(this);

		ImageButton shareButton = (ImageButton)v.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);

		mJSInterface = new MyJavascriptInterface();
        // Page scripts reach onPicClick as interface.onPicClick(); only methods marked
        // @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(mJSInterface, "interface");

		// Open any links natively when touched.
		mWebView.setWebViewClient(new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri newUri = Uri.parse(url);
			Intent newIntent = new Intent(Intent.ACTION_VIEW, newUri);
			try {
			    startActivity(newIntent);
			} catch (ActivityNotFoundException ex) {
			}
			// Returning true stops the WebView from loading the URL itself; if no app can open it,
			// the tap does nothing.
			return true;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);

     	// The loader runs in the background while createHtml renders at once, so a picture tap
     	// does nothing until the loader has set mImageBmp.
     	mBlogDetailLoader = new BlogsDetailImage(String.valueOf(blogID), Common.APPLICATION_ID, Common.XML_VERSION);
	    Utils.mThreadPool.execute(mBlogDetailLoader);

	    try {
	    	// Render errors are logged so the view is still returned.
	    	createHtml(blogID);
	    } catch (Exception e) {
	    	Log.e(TAG, "error creating html for blog: " + blogID, e);
        }

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		track("Blog Article");


	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.emailButton) {
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to email apps.
			i.setType("message/rfc822");

			i.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(mTitle));
			//text + link
			String content;
			// The body is the translated intro, the app name, the quoted title, the summary, a
			// link ending in mBlogID, and a translated closing line.
			content = mDb.translateString("I thought you might be interested in the following story from ");
			content += Common.APPLICATION + ":\n\n";
			content += "\"" + Utils.escapeEdgeHTML(mTitle) + "\"\n" + Utils.escapeEdgeHTML(mSummary) + "\n\n";
			content += "http://www.newsportal.example/?" + mBlogID + "\n\n";
			content += mDb.translateString("To view this story, click the link above or paste it into your browser.");

			i.putExtra(Intent.EXTRA_TEXT,content);
			try {
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(mParent, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} else if ( v.getId() == R.id.shareButton) {
			// Sends the same text as the email button, but as text/plain so any sharing app can
			// take it.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");

			i.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(mTitle));
			//text + link
			String content;
			content = mDb.translateString("I thought you might be interested in the following story from ");
			content += Common.APPLICATION + ":\n\n";
			content += "\"" + Utils.escapeEdgeHTML(mTitle) + "\"\n" + Utils.escapeEdgeHTML(mSummary) + "\n\n";
			content += "http://www.newsportal.example/?" + mBlogID + "\n\n";
			content += mDb.translateString("To view this story, click the link above or paste it into your browser.");

			i.putExtra(Intent.EXTRA_TEXT,content);
			try {
			    startActivity(Intent.createChooser(i, "Share with..."));
			} catch (ActivityNotFoundException ex) {
			}


		} else if ( v.getId() == R.id.textButton ) {
			// The dialog starts at the saved size (default 16) and reports the chosen size back
			// through changeBaseTextSize on myParent.
			int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("font_size", 16);

	        TextSizeDialogFragment dialog = new TextSizeDialogFragment();
	        dialog.myParent = this;
	        dialog.currentFontSize = fontSize;

	        // Show
	        dialog.show(MainActivity.TheMainActivity.getSupportFragmentManager(), "TextSizeDialogFragment");
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.blog_article_menu, menu);
		int color = getResources().getColor(R.color.action_bar_icons);
		PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

		// Tint the navigation icons with the action bar icon color
	    MenuItem item = menu.findItem(R.id.action_next_blog);
        Drawable drawable = item.getIcon();
        drawable.setColorFilter(color, mode);
        item = menu.findItem(R.id.action_prev_blog);
        drawable = item.getIcon();
        drawable.setColorFilter(color, mode);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;

	    if ( item.getItemId() == R.id.action_prev_blog ){
	    	// Find the index of the article
	    	if ( blogs == null )
	    		return false;

	    	// Searches linearly for the current id; nid stays -1 when the article is first or is
	    	// not in the array. E.g. with blogs {5,8,9} and blogID 8, i is 1 and nid becomes 5.
	    	int nid = -1;

	    	for(int i=0; i<blogs.length; i++) {
	    		if ( blogs[i] == blogID ) {
	    			if ( i > 0 )
	    				nid = blogs[i-1];

	    			break;
	    		}
	    	}
	    	if ( nid != -1) {
	    		blogID = nid;

	    		 mBlogDetailLoader = new BlogsDetailImage(String.valueOf(blogID), Common.APPLICATION_ID, Common.XML_VERSION);
	    		 Utils.mThreadPool.execute(mBlogDetailLoader);

	    		 try {
	    			 createHtml(blogID);
	    		    } catch (Exception e) {
	    		    	Log.e(TAG, "error creating html for story: " + blogID, e);
	    	         }
	    	}
	    	// The item counts as handled even when there is no previous article, so the menu event
	    	// is consumed.
	    	handled = true;
      } else if ( item.getItemId() == R.id.action_next_blog ) {
      	// Find the index of the article
        if ( blogs == null )
      		return false;

        int nid = -1;

        for(int i=0; i<blogs.length; i++) {
        	if ( blogs[i] == blogID ) {
        		// Holds only when the current article is not last. With {5,8,9}, blogID 8 gives
        		// nid 9, while blogID 9 gives 2 <= 1, which is false, so nothing changes.
        		if ( i <= blogs.length-2 )
        			nid = blogs[i+1];
        		break;
        	}
        }

        if ( nid != -1) {
        	blogID = nid;

        	 mBlogDetailLoader = new BlogsDetailImage(String.valueOf(blogID),Common.APPLICATION_ID, Common.XML_VERSION); Utils.mThreadPool.execute(mBlogDetailLoader);

             try {
     	    	createHtml(blogID);
     	    } catch (Exception e) {
     	    	Log.e(TAG, "error creating html for story: " + blogID, e);
             }
        }
        handled = true;
      } else {
        handled = super.onOptionsItemSelected(item);
      }

		return handled;

	}

	/**
	 * Called by page script off the main thread; a tap before the image bitmap has loaded is
	 * ignored.
	 */
	final class MyJavascriptInterface {

        @SuppressWarnings("unused")
		@JavascriptInterface
        public void onPicClick() {
        	// Create an empty dialog to handle the image zoom
        	if ( mBlogDetailLoader.mImageBmp != null ){
	        	mHandler.post(new Runnable() {

	          	      @Override
	          	      public void run() {
			    		    mEnlargeView.setImageBitmap(mBlogDetailLoader.mImageBmp);
	
			    			StringBuilder sb = new StringBuilder();	
							// A missing caption may arrive as the text "null", so that value is
							// skipped as well as a real null.
							if(mBlogDetailLoader.mImageCaption != null && mBlogDetailLoader.mImageCaption.equals("null")==false){
								sb.append(mBlogDetailLoader.mImageCaption);
								sb.append("  ");
							}
							if(mBlogDetailLoader.mImageSource != null && mBlogDetailLoader.mImageSource.equals("null")==false){
								// The source is appended in small italics, which Html.fromHtml
								// turns into styled text for the enlarged view.
								sb.append("<font size=\"4\"><i>");
								sb.append(mBlogDetailLoader.mImageSource);
								sb.append("</i></font>");
							}
	
							mEnlargeView.setText(Html.fromHtml(sb.toString()));
							mEnlargeView.show();
	          	      }
	          	});
        	}
          }
        }

	@Override
	public void changeBaseTextSize(int size){
    // The size is saved before createHtml runs, because createHtml reads font_size back from the
    // preferences.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putInt("font_size", size);
		editor.commit();
		try{
			createHtml(blogID);
		} catch (Exception e) {
		   	Log.e(TAG, "error creating html for story: " + blogID, e);
	    }

	}

	/**
	 * Loads the Blog row by id and falls back to the Blogger name when the author is empty. It
	 * fills the template, inserts or strips the ad placeholders depending on connectivity, and
	 * loads the page. When no row matches, nothing is shown or changed, and the cursor is closed
	 * in finally even on errors.
	 */
	private void createHtml(int blogid) throws Exception
	{
	   	Cursor c = mDb.mDb.query("Blog", new String[]{"author","credential","pubDate","image","link","_id", "bloggerID",
	   	"summary"}, "_id=?", new String[]{String.valueOf(blogid)}, null, null, null);

	   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Template sizes come from this value: at 16, the headline is 24, credentials 12 and body
		// 16.
		int fontSize = prefs.getInt("font_size", 16);

	   	try {
	   		if(c.moveToFirst())
	   		{
	        	String author = Utils.cleanupTextField(c.getString(0));
	        	String credential = Utils.cleanupTextField(c.getString(1));
	         	String pubdate = Utils.cleanupTextField(c.getString(2));
	        	String image = Utils.cleanupTextField(c.getString(3));
	        	mLink = Utils.cleanupTextField(c.getString(4));
	        	mBlogID = c.getString(5);
	        	mSummary = Utils.escapeEdgeHTML(c.getString(7));

	        	if ( author == null || author.length() == 0 ) {
		        		String bloggerid = c.getString(6);
		   			Cursor c2 = mDb.mDb.query("Blogger",
		       		          new String[] {"name"},
		                          "_id=?",
		                          new String[] { bloggerid },
		                          null, null, null);
		   			if ( c2.moveToFirst() ) {
		   				author = Utils.cleanupTextField(c2.getString(0));
		   			}
						c2.close();
	        	}

        		Map<String,String> resultList = mDb.translateBlog(mContext.getActivity(),blogID);
        		mTitle = Utils.cleanupTextField(resultList.get("title"));
	        	String body = Utils.cleanupTextField(resultList.get("body"));

	        	// Non-empty author and credential get a prefix or line break; empty ones stay
	        	// empty so their template slots render blank.
	        	if(!author.equals("")) {
	        		author = mDb.translateString("by")+ " " + author + "<br />";
	        	}
	        	if(!credential.equals(""))
	        		credential = credential + "<br />";
	        		String htmltemplate = StringUtil.loadRawResourceString(getResources(),R.raw.viewblogtemplate);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate,"__HEADLINE-PT__",""+(fontSize+8));
	        		htmltemplate = StringUtil.replaceAll(htmltemplate,"__CREDENTIALS-PT__",""+(fontSize-4));
	        		htmltemplate = StringUtil.replaceAll(htmltemplate,"__BODY-PT__",""+(fontSize));
		    	// Screens with a smallest width of 600dp or more request the image at maxwidth
		    	// 300. Smaller screens get 200, and their "br-smallscreen" markers become plain
		    	// "br".
		    	if(Utils.getSmallestScreenWidthDp(mContext.getActivity())>= 600){
		    		htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", image+"&maxwidth=300");
				} else {
		    		htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", image+"&maxwidth=200");
		    		htmltemplate = StringUtil.replaceAll(htmltemplate,"br-smallscreen","br");
				}
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__LINKCOLOR__", Common.ACCENT_COLOR_HEX);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLE__", mTitle);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__AUTHOR__", ""+author);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__CREDENTIAL__", credential);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__PUBDATE__", pubdate);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY__", body);
	        		htmltemplate = StringUtil.replaceAll(htmltemplate, "__ADDCOMMENT__", mDb.translateString("Add comment"));
	        		// The comments are inserted last, and then the whole filled template is passed
	        		// through escapeEdgeHTML.
	        		htmltemplate = Utils.escapeEdgeHTML(StringUtil.replaceAll(htmltemplate, "__COMMENTS__", Database.loadBlogComments(mContext.getActivity(), mBlogID)));

			// Both ad blocks embed a 300x250 iframe whose URL carries the XML version, the
			// application id and the current ad code; the inline block adds a translated "Story
			// continues after break" slug.
			String INLINE_AD = "<br/><br/><div class='adslug'>["+mDb.translateString("Story continues after break")+"]"
					+ "</div><div class='ad'><div class='adslug'>"+mDb.translateString("ADVERTISEMENT")+"</div><iframe src='http://www.adserver.example/apps/"
					+ Common.XML_VERSION +"/android_mobile_ad.php?appID="
					+ Common.APPLICATION_ID + "&adSlot=" + DataVault.getAdCode() + "' width='300' height='250' border='0'></iframe></div>";
			String END_AD = "<br/><br/><div class='ad'><div class='adslug'>"+mDb.translateString("ADVERTISEMENT")+"</div><iframe src='http://www.adserver.example/apps/"
					+ Common.XML_VERSION +"/android_mobile_ad.php?appID="
					+ Common.APPLICATION_ID + "&adSlot=" + DataVault.getAdCode() + "' width='300' height='250' border='0'></iframe></div>";

			ConnectivityManager cm = (ConnectivityManager) mContext.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Ads go in only while a network is connected; otherwise the placeholders are removed
			// so the page shows no empty frames.
			if (info != null && info.isConnected()) {
				htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement>", INLINE_AD);
				htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement\\-bottom>", END_AD);
	        } else {
	        	htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement>", "");
	        	htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement\\-bottom>", "");
	        }

			// No base URL is given, and "about:blank" is used as the history URL.
			mWebView.loadDataWithBaseURL(null, htmltemplate, "text/html", "UTF-8","about:blank");

			// update the action bar title with the selected story title
			getActivity().getActionBar().setTitle(mTitle);
	   		}
	   	}
		finally {
			c.close();
		}
	}

}
