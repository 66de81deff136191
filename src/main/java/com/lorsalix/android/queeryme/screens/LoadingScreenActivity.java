package com.lorsalix.android.queeryme.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.BizCategoryParser;
import com.lorsalix.android.queeryme.rss.CityParser;
import com.lorsalix.android.queeryme.rss.CouponParser;
import com.lorsalix.android.queeryme.rss.FormElementOptionParser;
import com.lorsalix.android.queeryme.rss.FormElementParser;
import com.lorsalix.android.queeryme.rss.FormParser;
import com.lorsalix.android.queeryme.rss.GiveawayParser;
import com.lorsalix.android.queeryme.rss.LanguageParser;
import com.lorsalix.android.queeryme.rss.MyGiveawayParser;
import com.lorsalix.android.queeryme.rss.PublicationListParser;
import com.lorsalix.android.queeryme.rss.ScreenParser;
import com.lorsalix.android.queeryme.rss.SystemParser;

/**
 * The loading screen of the app, that has a progress bar as it loads all of the data.
 */
public class LoadingScreenActivity extends Activity {

    private Database mDatabase;

	private final String TAG = LoadingScreenActivity.class.getSimpleName();
    public final static String PREFS_NAME = "Preferences";
    
	protected Activity me = LoadingScreenActivity.this;
    AsyncTask<Void, Void, Void> mRegisterTask;
    
    protected Boolean mSuccess;
    private ProgressBar progressBar; 
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

		//Make the important meta data of the app as easily available as possible for any other classes or processes.
    	try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			Common.APPLICATION_ID = bundle.getInt("APPLICATION_ID");
			Common.XML_VERSION = bundle.get("XML_VERSION") + "";
			Common.QUANTCAST_API_KEY = bundle.getString("QUANTCAST_API_KEY") + "";
			Common.APPLICATION = bundle.getString("APPLICATION");
			Common.ACCENT_COLOR_HEX = bundle.getString("ACCENT_COLOR_HEX");
			Common.ACCENT_COLOR_R = bundle.getInt("ACCENT_COLOR_R");
			Common.ACCENT_COLOR_G = bundle.getInt("ACCENT_COLOR_G");
			Common.ACCENT_COLOR_B = bundle.getInt("ACCENT_COLOR_B");
			Common.PUBLISHER = bundle.getString("PUBLISHER");
			Common.PUBLISHER_URL = bundle.getString("PUBLISHER_URL");
			Common.GOOGLE_PROJECT_ID = bundle.getString("GOOGLE_PROJECT_ID");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG,"Failed to load meta-data, NullPointer: " + e.getMessage());
		}

        //Initialize the database
        mDatabase = Database.getSingleton(getApplicationContext());
        
        //Initialize the data storage class
        DataVault.init(this);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadingscreen);
        
        //Hide the action bar so the loading screen is fully expanded
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }
        
 
        progressBar = (ProgressBar) findViewById(R.id.splashProgress);
        
        //Reset all the DataVault data before loading anything. This ensures that when returning to this
        //activity there wont be duplicate data populating things.
        DataVault.reset();
        
        //Execute that fetches all data in the background
        new LoadViewTask().execute();
        
    }

	/**
	 * Fetches the data for this activity in the background
	 */
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

        protected void onPreExecute() {}
    
        protected Void doInBackground(Void... voids) {
        	
            Database db = Database.getSingleton(LoadingScreenActivity.this);

            //This data may have been updated server-side, get a fresh copy of it
            try {
            	Log.e(TAG,"LOADING :: System Parsing with XML version " + Common.XML_VERSION);
	        	SystemParser sp = new SystemParser();
	            sp.setDatabase(db);
	            sp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "system.xml");
	            sp.run();
	            mSuccess = sp.getSuccess();
            } catch (Exception e) {
            	//Failed to load system data
            }
            publishProgress(5);

            try {
            	Log.e(TAG,"LOADING :: Cities");
	            CityParser cp = new CityParser();
	            cp.setDatabase(db);
	            cp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "cities.xml");
	            cp.run();
	            if (mSuccess) {
	            	mSuccess = cp.getSuccess();
	            }
            } catch (Exception e) {
            	Log.e(TAG,"Exception while loading cities:",e);
            }
            
            publishProgress(8);

    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(me);
    		String currentCityName = settings.getString("current_city","Unknown");
			long userID = settings.getLong("EdgeAccountUserId", -1);
    		City city = null;
    		if (currentCityName.equals("Unknown")) {
    			//An unknown city, so use the only city if there is exactly one.
    			if (DataVault.getNumCities() == 1) {
    				city = DataVault.getFirstCity();
    			} else {
    				city = new City();
    			}
    			
    		} else {
    			city = DataVault.getCity(currentCityName);
    			if (city == null) {
    				city = new City();
    			}
    		}
    		int cityCode = city.getId();
    		
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("current_city", city.getName());
			editor.commit();

            try {
            	Log.e(TAG,"LOADING :: Language Parsing");
	        	LanguageParser lp = new LanguageParser();
	            lp.setDatabase(db);
	            lp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "languages.xml");
	            lp.run();
	            if (mSuccess) {
	            	mSuccess = lp.getSuccess();
	            }
            } catch (Exception e) {
            	//Failed to load languages, but lets not be concerned about that here.
            }
            
            //Regardless of whether a new language was loaded, lets be sure to properly set the language
            DataVault.setLanguage();
            
            
            
            publishProgress(10);
            
            try {
            	Log.e(TAG,"LOADING :: Form Parsing");
		        FormParser fp = new FormParser();
		        fp.setDatabase(db);
		        fp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "forms.xml");
		        fp.run();
		        if (mSuccess) {
		        	mSuccess = fp.getSuccess();
		        }
	        } catch (Exception e) {
			  //Failed to load forms
	        }
            
            publishProgress(15);

            try {
                Log.e(TAG,"LOADING :: Form Element Parsing");
		        FormElementParser fep = new FormElementParser();
		        fep.setDatabase(db);
		        fep.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "forms_elements.xml");
		        fep.run();
		        if (mSuccess) {
		        	mSuccess = fep.getSuccess();
		        }
	        } catch (Exception e) {
			  //Failed to load form elements, ignore and get on with loading
	        }
            
            publishProgress(20);

            try {
                Log.e(TAG,"LOADING :: Form Element Option Parsing");
		        FormElementOptionParser feop = new FormElementOptionParser();
		        feop.setDatabase(db);
		        feop.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "forms_elements_options.xml");
		        feop.run();
		        if (mSuccess) {
		        	mSuccess = feop.getSuccess();
		        }
	        } catch (Exception e) {
			  //Failed to load form element options
	        }
            
            publishProgress(25);

            try {
            	Log.e(TAG,"LOADING :: Screens Parsing");
	        	ScreenParser sp = new ScreenParser();
	            sp.setDatabase(db);
	            sp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "screens.xml");
	            sp.run();
	            if (mSuccess) {
	            	mSuccess = sp.getSuccess();
	            }
            } catch (Exception e) {
            	//Failed to load screens
            }
            
            publishProgress(30);

            //Refresh the conference data
            DataVault.refreshConferences(null);

            try {
            	Log.e(TAG,"LOADING :: Digital Publications");
	      		PublicationListParser plp = new PublicationListParser();
	      		plp.setDatabase(db);
	      		plp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION +"/xml/" + Common.APPLICATION_ID + "_digitalpub_1_issues.xml");
	      		plp.run();
	      		//Success is not checked here.
	        } catch (Exception e) {
	      	  //Failed to load digital publications data
	        } 
            
            publishProgress(40);

            publishProgress(50);

            try {
            	Log.e(TAG,"LOADING :: Giveaways");
            	GiveawayParser gwp = new GiveawayParser();
            	gwp.setDatabase(db);
            	gwp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_" + "giveaways_" + cityCode + ".xml");
            	gwp.run();
	        } catch (Exception e) {
	      	  //Failed
            	Log.e(TAG,"Exception while loading giveaways:",e);
	        }
            
            publishProgress(65);

            if (userID != -1) {
            	 //My Giveaways
		        try {
		        	Log.e(TAG,"LOADING :: My Giveaways");
		      		MyGiveawayParser mgp = new MyGiveawayParser();
		      		mgp.setDatabase(db);
		      		mgp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION +"/mygiveaways.php?appID=" + Common.APPLICATION_ID + "&userID=" + userID);
		      		mgp.run();
		        } catch (Exception e) {
		      	  //Failed
		        	Log.e(TAG,"Exception while loading my giveaways:",e);
		        }
				
            } else {
            	//No user has logged in yet and so there would be no my giveaways
            	mDatabase.mDb.delete("MyGiveaways", null, null);
            }
            
            publishProgress(70);

  	      	try {
	      		Log.e(TAG,"LOADING :: Business Categories");
	      		BizCategoryParser bcp = new BizCategoryParser();
	      		bcp.setDatabase(db);
	      		bcp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION +"/xml/" + Common.APPLICATION_ID + "_" + "business_categories.xml");
	      		bcp.run();
	      		if (mSuccess) {
	      			mSuccess = bcp.getSuccess();
	      		}
	        } catch (Exception e) {
	      	  //Failed
	        	Log.e(TAG,"Exception while loading biz categories:",e);
	        } 
  	      	
  	      	publishProgress(80);
  	      	
            try {
            	Log.e(TAG,"LOADING :: Coupons");
	      		CouponParser cp = new CouponParser();
	      		cp.setDatabase(db);
	      		cp.setUrl("http://www.app-feeds.example/apps/" + Common.XML_VERSION +"/xml/" + Common.APPLICATION_ID + "_" + "coupons.xml");
	      		cp.run();
	      		if (mSuccess) {
	      			mSuccess = cp.getSuccess();
	      		}
	        } catch (Exception e) {
	      	  //Failed
            	Log.e(TAG,"Exception while loading coupons:",e);
	        } 
            
            publishProgress(90);

            long currentTimeMillis = System.currentTimeMillis();
            //last business load time is defaulted to 0 if not specified in the prefs. Those businesses will thus load on the first launch.
            long lastBizLoadTime = settings.getLong("last_biz_load", 0);
            int numb = DataVault.getNumBusinesses(); 
            //Reload businesses once a day, or when none are stored
            if (((currentTimeMillis - lastBizLoadTime) > DateUtils.DAY_IN_MILLIS) || (numb == 0)) {
    			if (db.loadBusinesses(cityCode)) {
    		    	editor = settings.edit();
        			editor.putLong("last_biz_load",currentTimeMillis);
        			editor.commit();
    			}        		
        	}
            
            publishProgress(100);
            
            return null;
        }
        
    @Override
    protected void onProgressUpdate(Integer... values) {
	      progressBar.setProgress(values[0]);
    }
    
    protected void onPostExecute(Void voids) {
        //This is the place where we may check mSuccess to see if our GETs were successful.
        if (!mSuccess) {
    	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoadingScreenActivity.this);
			alertDialogBuilder.setTitle("Connection Error");
			alertDialogBuilder.setMessage("It looks like your device is not online; this app requires an internet connection.").setCancelable(false).
			setPositiveButton("Continue anyway",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent myIntent = new Intent(LoadingScreenActivity.this, MainActivity.class);
				    startActivity(myIntent);
				    finish();
				}
			}).setNegativeButton("Tap to retry",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					new LoadViewTask().execute();
				} });
	    	AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
        } else {
        	//Data was loaded successfully as far as it could be tested, head over to the main screen!
	      	Intent myIntent = new Intent(LoadingScreenActivity.this.getBaseContext(), MainActivity.class);
	    	startActivity(myIntent);
	    	finish();
        }
    }
      
    }
  
        

}
