/*
 * Shows every row of the App table, ordered by alpha, as a list item with a title and a remote
 * icon. The cursor is opened once in the constructor from the shared Database. getView reads its
 * columns by position and tags each view with an AppItemObject. refresh re-queries that same
 * cursor on the thread that built the adapter.
 */
package com.lorsalix.android.queeryme.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.ui.ListViewItemSetter;

public class AppAdapter extends PLListAdapter
{
	/**
	 * Application id put into every icon URL as given, so a null id appears in the URL as the text
	 * "null".
	 */
	private Integer APPLICATION_ID;
	private Handler mHandler = new Handler();

	public static class AppItemObject
	{
		final public int mAppid;
		final public String mAndroidid;

		public AppItemObject(int appid, String androidid)
		{
			mAppid = appid;
			mAndroidid = androidid;
		}
	}

	/**
	 * getView reads columns by position, so their order here (0 _id, 1 title, 2 androidID) must be
	 * kept; CursorAdapter also needs the _id column.
	 */
	public static Cursor createCursor(SQLiteDatabase db)
	{
		return db.rawQuery("SELECT _id, title, androidID FROM App ORDER BY alpha", new String[] { } );
	}

	public AppAdapter(Context context, Integer appID)
	{
		super(context, createCursor(Database.getSingleton(context).mDb));
		APPLICATION_ID = appID;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// getView below builds each view itself without calling bindView or newView, so neither is
		// expected to run.
		throw new UnsupportedOperationException();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Cursor c = getCursor();
		// The return value is not checked, so position must be within the cursor's row count.
		c.moveToPosition(position);
		int appid = c.getInt(0);
		String title = Utils.escapeEdgeHTML(c.getString(1));
		String androidID = Utils.escapeEdgeHTML(c.getString(2));
                String imageUrl = "http://www.imagehost.example/display/viewimage_app.php?appID="+APPLICATION_ID+"&id="+appid;
		View retval = ListViewItemSetter.createView(R.layout.appitem, convertView, parent);
		ListViewItemSetter.setTextField(retval, R.id.title, title);
		ListViewItemSetter.setImage(retval, R.id.icon, imageUrl, R.drawable.logo);
		// A click listener can read the app id and androidID from the tag without touching the
		// cursor, whose position moves as other rows are drawn.
		retval.setTag(new AppItemObject(appid,androidID));
		return retval;
	}

	@Override
	public void refresh()
	{
		// The Handler was created with the adapter, so the requery runs on that thread instead of
		// the caller's.
		mHandler.post(new Runnable() {
				public void run() {
					getCursor().requery();
				}
			});
	}
}
