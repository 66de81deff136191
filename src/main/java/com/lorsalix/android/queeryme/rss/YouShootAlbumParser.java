/*
 * Downloads an XML album feed and writes one row per album into the YouShootAlbums table. run()
 * opens the URL and passes the stream to a SAX driver, which sends events to two callbacks. The
 * child callback saves each element's trimmed text into a shared map. The album callback creates
 * that map when an album starts and stores it when the album ends. Call setDatabase and setUrl
 * before run, then read getSuccess.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Reads an album feed from a URL and stores each album in the local database.
 */
public class YouShootAlbumParser implements Runnable {

    int mTotal = 0;
    private int mCounter = 0;
    private Database mDatabase;
    public LoadingProgressCallback mOnProgress;
    private String mFeedUrl;

    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;

    /**
     * Holds the fields of the album being parsed, keyed by child element name; it is replaced at
     * each album start so one album's values do not carry into the next.
     */
    private Map<String, String> mCurrentPhotoalbum;

    private XMLActionCallback mAlbumCallback = new XMLActionCallback("rss/albums/album") {

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            mCurrentPhotoalbum = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {
            if (mOnProgress != null) {
                mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
            }

            ContentValues storedAlbum = new ContentValues();
            // A child element absent from the feed gives null for that column.
            storedAlbum.put("id", mCurrentPhotoalbum.get("album_id"));
            storedAlbum.put("name", mCurrentPhotoalbum.get("album_name"));
            storedAlbum.put("display_order", mCurrentPhotoalbum.get("album_display_order"));
            storedAlbum.put("summary", mCurrentPhotoalbum.get("album_summary"));
            storedAlbum.put("count", mCurrentPhotoalbum.get("album_count"));
            //Use replace so that updated albums overwrite the stored ones.
            mDatabase.mDb.replace("YouShootAlbums", null, storedAlbum);
        }
    };

    private XMLActionCallback mAllAlbumItemsCallback = new XMLActionCallback("rss/albums/album/*") {

        // The name saved at start is paired with the text at end; for example, <album_name> Summer
        // </album_name> stores album_name -> Summer.
        private String mName;

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String body) {
            mCurrentPhotoalbum.put(mName, body.trim());
        }
    };

    public YouShootAlbumParser() {
        mHandler.registerCallback(mAlbumCallback);
        mHandler.registerCallback(mAllAlbumItemsCallback);
    }

    public void setDatabase(Database d) {
        mDatabase = d;
    }

    //Load album data
    @Override
    public void run() {
        Log.i(PhotoAlbumParser.class.getName(), "Reading Url: " + mFeedUrl);
        try {
            if (mOnProgress != null) {
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }
            Driver driver = new Driver();
            URL newUrl = new URL(mFeedUrl);
            URLConnection conn = newUrl.openConnection();
            // This limit applies to each read on the stream, not to opening the connection.
            conn.setReadTimeout(60000); // timeout in 1 minute.
            driver.setContentHandler(mHandler);
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = conn.getInputStream()) {
                driver.parse(new InputSource(in));
            }
            // Set only when parsing finishes; any exception, such as a malformed feed or a read
            // timeout, leaves it false, while albums already stored stay in the table.
            mSuccess = true;
        } catch (Exception e) {
        	Log.e(getClass().getName(), "", e);
            mSuccess = false;
        }
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setUrl(String s) {
        mFeedUrl = s;
    }

    public int getTotal() {
        return mTotal;
    }
}
