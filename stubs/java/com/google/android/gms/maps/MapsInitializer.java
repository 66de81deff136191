// Stand-in for the map initializer: initializing does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

	public static void initialize(Context context) {
	}
}
