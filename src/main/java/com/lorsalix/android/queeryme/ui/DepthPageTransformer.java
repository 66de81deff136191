package com.lorsalix.android.queeryme.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition for the photo pagers: the page leaving to the left slides away as usual, while
 * the page coming from the right fades in and grows from behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final String TAG = "DepthPageTransformer";
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			// Off screen; back in its own place so it covers nothing.
			page.setAlpha(0);
			page.setTranslationX(0);
		} else if (position <= 0) {
			// The page on the left, or the page at rest: the default slide.
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// The page on the right: hold it in place against the slide, fade and scale it.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
