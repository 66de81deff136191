package com.lorsalix.android.queeryme.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;

/**
 * A screen with an ad slot: the slot shows the ad page for the app's ad code, or is hidden when
 * the app runs without ads.
 */
public abstract class AdFragment extends MetaFragment {
	protected Database mDb;

	/***********************************************************
	 * initAds
	 ***********************************************************/
	protected void initAds(RelativeLayout slot) {
		if (!DataVault.useAds()) {
			slot.setVisibility(View.GONE);
			return;
		}
		WebView ad = new WebView(getActivity());
		ad.getSettings().setJavaScriptEnabled(true);
		slot.addView(ad, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		slot.setVisibility(View.VISIBLE);
		ad.loadUrl("http://www.adserver.example/apps/" + Common.XML_VERSION + "/android_mobile_ad.php?appID="
				+ Common.APPLICATION_ID + "&adSlot=" + DataVault.getAdCode());
	}
}
