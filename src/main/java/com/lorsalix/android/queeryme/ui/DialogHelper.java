package com.lorsalix.android.queeryme.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/**
 * Small stock dialogs.
 */
public class DialogHelper {

	private static final String TAG = "DialogHelper";

	/** Shows msg with an OK button. */
	public static void showErrorDialog(String msg, Context context) {
		Log.e(TAG, msg);
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
