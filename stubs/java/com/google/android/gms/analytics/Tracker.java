// Stand-in for the analytics tracker: screen names and hits are ignored.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
