package com.lorsalix.android.queeryme.fragments;

/**
 * A screen whose text size the TextSizeDialogFragment can change.
 */
public interface TextSizeInterface {
	void changeBaseTextSize(int textSize);
}
