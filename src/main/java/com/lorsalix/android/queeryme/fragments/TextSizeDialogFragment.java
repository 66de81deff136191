/*
 * Builds a single-choice dialog of point sizes where the row equal to currentFontSize starts
 * checked. Picking a row hands that size to myParent and closes the dialog. currentFontSize is
 * read when the dialog is built, and myParent when a row is picked.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorsalix.android.queeryme.data.DataVault;

/**
 * Offers a few text sizes, the current one ticked; a pick goes to myParent.changeBaseTextSize.
 */
public class TextSizeDialogFragment extends DialogFragment {
	private static final int[] SIZES = { 12, 14, 16, 18, 22 };

	public TextSizeInterface myParent;
	public int currentFontSize;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] labels = new String[SIZES.length];
		// Stays -1 when currentFontSize matches no entry of SIZES, for example 15, so no row
		// starts checked.
		int checked = -1;
		for (int i = 0; i < SIZES.length; i++) {
			labels[i] = SIZES[i] + " pt";
			if (SIZES[i] == currentFontSize)
				checked = i;
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(DataVault.translateString("Text Size"))
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes labels, and labels runs parallel to SIZES, so the third
						// row gives 16.
						myParent.changeBaseTextSize(SIZES[which]);
						dismiss();
					}
				})
				.create();
	}
}
