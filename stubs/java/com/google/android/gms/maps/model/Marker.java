// Stand-in for a map marker: a title at a position.
package com.google.android.gms.maps.model;

public class Marker {
	private final String mTitle;
	private final LatLng mPosition;

	public Marker(String title, LatLng position) {
		mTitle = title;
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
