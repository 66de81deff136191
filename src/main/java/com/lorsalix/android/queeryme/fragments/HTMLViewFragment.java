package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the HTML page passed in the "content" argument, titled by the "title" argument.
 */
public class HTMLViewFragment extends MetaFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.loadDataWithBaseURL(null, getArguments().getString("content"), "text/html", "UTF-8", null);
		return webView;
	}
}
