// Stand-in for the map view: lists the camera target and the markers; tapping a marker's title calls the info-window listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends ScrollView {
	private final GoogleMap mMap = new GoogleMap(this);
	private final LinearLayout mList;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		addView(mList);
	}

	public GoogleMap getMap() {
		return mMap;
	}

	/**
	 * These lifecycle calls do nothing here, unlike the library, whose map view needs them
	 * forwarded from its host to work.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	void showMap() {
		mList.removeAllViews();
		if (mMap.mCameraTarget != null)
			addLine("Map centred on " + position(mMap.mCameraTarget));
		for (final Marker marker : mMap.mMarkers) {
			TextView tv = addLine(marker.getTitle() + "\n" + position(marker.getPosition()));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMap.mInfoWindowClickListener != null)
						mMap.mInfoWindowClickListener.onInfoWindowClick(marker);
				}
			});
		}
	}

	private TextView addLine(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setPadding(24, 16, 24, 16);
		mList.addView(tv);
		return tv;
	}

	private static String position(LatLng latLng) {
		return latLng.latitude + ", " + latLng.longitude;
	}
}
