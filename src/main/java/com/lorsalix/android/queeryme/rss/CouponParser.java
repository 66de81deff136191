/*
 * Downloads an XML feed of coupons and upserts each one into Coupons. run streams the URL through
 * mHandler. mHandler routes each coupon element, and each of its children, to callbacks that share
 * mCurrentCoupon. The coupon's end then writes the collected fields. setDatabase and setUrl must
 * be called before run, and getSuccess and getTotal read back the result.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Runnable that reads the coupons from rss/coupons/coupon into Coupons. The local redeemed
 * column is left as it is for coupons already stored.
 */
public class CouponParser implements Runnable
{
  /**
   * Must be set before run; the coupon callback writes through its mDb.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  /**
   * From rss/total, or 0 if absent or unparsable.
   */
  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  /**
   * Child tag name to trimmed text for the coupon currently open, rebuilt at each coupon start.
   */
  private Map<String, String> mCurrentCoupon;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/coupons/coupon"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentCoupon = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // The first finished coupon reports 1 of mTotal.
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      // Used as the bind argument that selects the existing row to update.
      String couponId = mCurrentCoupon.get("coupon_id");

      ContentValues values = new ContentValues();
      values.put("id", mCurrentCoupon.get("coupon_id"));
      values.put("name", mCurrentCoupon.get("coupon_name"));
      values.put("require_login", mCurrentCoupon.get("coupon_require_login"));
      // values carries no redeemed key, so the update leaves that column untouched, and a new
      // insert leaves it at the column's default.
      values.put("redemption_code", mCurrentCoupon.get("coupon_redemption_code"));

      // redeemed is set on the device only, so an existing row is updated rather than replaced.
      if (mDatabase.mDb.update("Coupons", values, "id=?", new String[] { couponId }) == 0)
      {
        // Reached only when no row matched the id, so each coupon id gets at most one row from
        // this path.
        mDatabase.mDb.insert("Coupons", null, values);
      }
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // No trim before parsing, so " 8" fails with NumberFormatException and mTotal keeps its
        // old value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(CouponParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/coupons/coupon/*")
  {
    // Tag of the open child element; for example, <coupon_name> Deal </coupon_name> is stored
    // under coupon_name as "Deal".
    private String mName;

    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mName = qName;
    }

    @Override
    public void onElementEnd(String innerText)
    {
      mCurrentCoupon.put(mName, innerText.trim());
    }
  };

  /**
   * Registers the three path callbacks on the handler that run passes to the driver.
   */
  public CouponParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mItemCallback);
    mHandler.registerCallback(mAllItemsCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(CouponParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Reports -1 of 0 while connecting.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // 60000 ms read timeout on the stream.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // True only if the parse completes without an exception.
      mSuccess = true;
    }
    catch (Exception e)
    {
      // Errors are logged, and callers see them only as getSuccess() == false.
      Log.e(getClass().getName(), "", e);
      mSuccess = false;
    }
  }

  public boolean getSuccess()
  {
    return mSuccess;
  }

  public void setUrl(String url)
  {
    mFeedUrl = url;
  }

  public int getTotal()
  {
    return mTotal;
  }

}
