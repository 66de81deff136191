/*
 * Builds a dialog with no title, holding an image over a caption inside a scroll view so that a
 * tall image with its text can scroll; a tap on the content or outside the dialog closes it.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog showing a bitmap with a caption under it. A tap closes it; it can be shown again.
 */
public class ImageEnlargeView extends Dialog implements View.OnClickListener {

	private static final String TAG = "ImageEnlargeView";

	private ImageView mImageView;
	private TextView mTextView;

	public ImageEnlargeView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 8 dp in pixels; at a density of 2.0 this is 16.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		// The image and caption take no clicks of their own, so taps on them reach this listener
		// and close the dialog.
		layout.setOnClickListener(this);

		mImageView = new ImageView(context);
		// With a width that fills and a height that wraps, this keeps the bitmap's aspect ratio.
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(mImageView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mTextView = new TextView(context);
		mTextView.setPadding(0, pad, 0, 0);
		layout.addView(mTextView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setContentView(scroll);
		setCanceledOnTouchOutside(true);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
