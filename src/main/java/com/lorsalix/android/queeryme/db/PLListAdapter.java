/*
 * Base for cursor-backed list adapters that must also supply refresh from Refreshable; it passes
 * the context and cursor straight to CursorAdapter.
 */
package com.lorsalix.android.queeryme.db;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.lorsalix.android.queeryme.Refreshable;

public abstract class PLListAdapter extends CursorAdapter implements Refreshable {
	public PLListAdapter(Context context, Cursor c)
	{
		super(context, c);
	}
}
