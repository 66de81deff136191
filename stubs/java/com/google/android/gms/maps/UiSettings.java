// Stand-in for the map UI settings: settings are ignored.
package com.google.android.gms.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
