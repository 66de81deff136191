package com.lorsalix.android.queeryme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Text, dialog and keyboard helpers shared by the whole app.
 */
public class Utils {

	/** Background work that is not tied to one screen. */
	public static Executor mThreadPool = Executors.newFixedThreadPool(2);

	public interface OKDialogListener {
		void okDismissed();
	}

	public interface OKCancelDialogListener {
		void okPressed();
		void cancelPressed();
	}

	/**
	 * Turns the entities of a feed's text field into the characters they stand for. Null gives "".
	 */
	public static String escapeEdgeHTML(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * The reverse of escapeEdgeHTML: puts the characters that HTML reserves back as entities.
	 */
	public static String unescapeEdgeHTML(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * A feed's HTML field trimmed, with null as "".
	 */
	public static String prepEdgeHTML(String s) {
		if (s == null) {
			return "";
		}
		return s.trim();
	}

	/**
	 * A text field trimmed, with null as "".
	 */
	public static String cleanupTextField(String s) {
		if (s == null) {
			return "";
		}
		return s.trim();
	}

	/**
	 * HTML made safe for WebView.loadData, which reads its data as a URL.
	 */
	public static String prepWebViewHTML(String s) {
		return prepEdgeHTML(s).replace("%", "%25").replace("#", "%23");
	}

	public static void showOKDialog(Context context, String title, String msg, final OKDialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if (listener != null) {
							listener.okDismissed();
						}
					}
				}).show();
	}

	public static void showOKCancelDialog(Context context, String title, String msg, final OKCancelDialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						listener.okPressed();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						listener.cancelPressed();
					}
				}).show();
	}

	public static void hide_keyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static int getSmallestScreenWidthDp(Activity activity) {
		Configuration config = activity.getResources().getConfiguration();
		return config.smallestScreenWidthDp;
	}

	public static String getUniqueImageFilename() {
		return "img_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
	}
}
