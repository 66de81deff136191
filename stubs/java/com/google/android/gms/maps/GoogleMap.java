// Stand-in for the map controller: keeps markers and the camera target and has its MapView list them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	List<Marker> mMarkers = new ArrayList<Marker>();
	LatLng mCameraTarget;
	OnInfoWindowClickListener mInfoWindowClickListener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	GoogleMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getTitle(), options.getPosition());
		mMarkers.add(marker);
		mView.showMap();
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mView.showMap();
	}

	/**
	 * Only the camera target is kept and the zoom is dropped here, unlike the library, which also
	 * applies the zoom.
	 */
	public void moveCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
		mView.showMap();
	}
}
