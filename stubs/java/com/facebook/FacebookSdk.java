// Stand-in for the social-login SDK entry point: initializing does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
