// Stand-in for the audience-measurement client: starting a session does nothing.
package com.quantcast.measurement.service;

import android.app.Activity;

public class QuantcastClient {

	public static void beginSessionWithApiKey(Activity activity, String apiKey) {
	}
}
