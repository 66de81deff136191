/*
 * Wraps a ListView that fills the frame and gives it a SectionAdapter, which supplies the rows and
 * also handles taps on them.
 */
package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list for a SectionAdapter: shows its headers and rows, and passes taps to it.
 */
public class HeaderListView extends FrameLayout {

	private static final String TAG = "HeaderListView";

	private ListView mListView;

	public HeaderListView(Context context) {
		super(context);
		init(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(SectionAdapter adapter) {
		mListView.setAdapter(adapter);
		// The adapter is also the click listener, so SectionAdapter must implement
		// OnItemClickListener.
		mListView.setOnItemClickListener(adapter);
	}
}
