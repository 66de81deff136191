package com.lorsalix.android.queeryme.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while a task runs; the task calls dismiss() when it is done.
 */
public class SimpleProgressDialog extends ProgressDialog {

	private static final String TAG = "SimpleProgressDialog";

	public SimpleProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
	}
}
