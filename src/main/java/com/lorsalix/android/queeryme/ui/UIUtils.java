/*
 * Builds implicit intents for adding a calendar event, writing an email, opening a link, showing a
 * map and dialling a number. Each is started through one private helper that logs, rather than
 * throws, when no installed app handles the intent.
 */
package com.lorsalix.android.queeryme.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Date;

/**
 * Hands an address, link, phone number or date over to the apps that handle them.
 */
public class UIUtils {

	private static final String TAG = "UIUtils";

	/**
	 * start and end must not be null; their epoch milliseconds become the event's begin and end
	 * extras.
	 */
	public static void launchCalendar(Context context, String title, String desc, Date start, Date end) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, desc);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
		start(context, intent);
	}

	public static void launchEmail(Context context, String to) {
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to)));
	}

	public static void launchURL(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Centres on lat,lon when both are given and not 0, and searches for the address. */
	public static void launchMap(Context context, String address, String lat, String lon) {
		// This centre is kept whenever either coordinate is null, unparsable or zero. For example,
		// lat "44.5" with lon null still gives "0,0", so only the query places the map.
		String where = "0,0";
		if (isCoordinate(lat) && isCoordinate(lon)) {
			where = lat + "," + lon;
		}
		// The address is URI-encoded so that spaces and ampersands stay inside the q parameter
		// instead of splitting the query.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + where + "?q=" + Uri.encode(address))));
	}

	public static void launchPhone(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
	}

	/**
	 * A null string fails before parsing. "0", "0.0" and "-0" all parse to zero, so each counts as
	 * no coordinate.
	 */
	private static boolean isCoordinate(String s) {
		try {
			return s != null && Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void start(Context context, Intent intent) {
		try {
			// Only ActivityNotFoundException is caught; any other failure from startActivity
			// reaches the caller.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No app for " + intent, e);
		}
	}
}
