package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * A dialog showing one image fetched from a URL. A tap anywhere closes it.
 */
public class ImageZoomDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "ImageZoomDialog";

	private ImageView mImageView;

	public ImageZoomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mImageView = new ImageView(context);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(this);
		setContentView(mImageView);
		setCanceledOnTouchOutside(true);
	}

	/** Starts fetching the image; it appears in the dialog when it arrives. */
	public void setImageURL(String url) {
		new ImageDownloader(getContext(), mImageView, false).execute(url);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
