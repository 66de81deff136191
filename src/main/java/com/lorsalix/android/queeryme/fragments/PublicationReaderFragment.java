/*
 * Pages through one issue with a ViewPager whose adapter builds each page view on demand and
 * removes it when the pager lets it go. Each page is a scrolling frame holding the page bitmap,
 * stretched to the screen's width with its aspect ratio kept. A tappable view for each component
 * of the current orientation is laid over the bitmap. Tapping a component either launches its URL
 * or moves the pager to another page.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Page;
import com.lorsalix.android.queeryme.data.PageComponent;
import com.lorsalix.android.queeryme.ui.UIUtils;

/**
 * Reads the loaded issue "pub_id": its pages in display order, swiped one by one. A page shows its
 * image for the screen's orientation across the screen's width, with the components of that
 * orientation placed on it; a tap on a component opens its link ("url") or turns to its page
 * ("page").
 */
public class PublicationReaderFragment extends MetaFragment {
	private ViewPager mPager;
	private int mPubID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPubID = getArguments().getInt("pub_id");
		mPager = (ViewPager) inflater.inflate(R.layout.fragment_paged, container, false);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The count is asked from DataVault on each call, so the pager follows the stored
				// number of pages.
				return DataVault.getNumberOfPages(mPubID);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Page views act as their own keys, which is why instantiateItem returns the same
				// view it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup pager, int position) {
				// Display orders count from 1.
				View page = pageView(DataVault.getPublicationPage(mPubID, position + 1));
				pager.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup pager, int position, Object object) {
				pager.removeView((View) object);
			}
		});
		return mPager;
	}

	private View pageView(Page page) {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		byte[] image = landscape ? page.getLandscapeImage() : page.getPortraitImage();
		Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length);
		// Components are placed in the image's pixels, scaled as the image is.
		float scale = (float) getResources().getDisplayMetrics().widthPixels / bm.getWidth();

		FrameLayout frame = new FrameLayout(getActivity());
		ImageView iv = new ImageView(getActivity());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(bm);
		iv.setContentDescription(page.getTitle());
		// The height is the image height times the scale, so the FIT_XY stretch keeps the aspect
		// ratio. For example, a 540x800 image on a 1080 px wide screen is shown 1600 px tall.
		frame.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (bm.getHeight() * scale)));

		for (final PageComponent c : DataVault.getPageComponents(page.getId())) {
			// Only components of the same orientation as the chosen image are placed.
			if (!c.getOrientation().equals(landscape ? "landscape" : "portrait"))
				continue;
			ImageView cv = new ImageView(getActivity());
			cv.setScaleType(ImageView.ScaleType.FIT_XY);
			// A component without an image still gets an empty tappable view over its area.
			if (c.getImage() != null)
				cv.setImageBitmap(BitmapFactory.decodeByteArray(c.getImage(), 0, c.getImage().length));
			cv.setContentDescription(c.getActionVar());
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A "page" action names a display order counting from 1, so "3" moves the
					// pager to item 2. Other action types do nothing.
					if (c.getActionType().equals("url"))
						UIUtils.launchURL(getActivity(), c.getActionVar());
					else if (c.getActionType().equals("page"))
						mPager.setCurrentItem(Integer.parseInt(c.getActionVar()) - 1);
				}
			});
			// Size and position scale with the image. With scale 2, a component at x 100 that is
			// 50 px wide sits at 200 and spans 100 px.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (c.getWidth() * scale), (int) (c.getHeight() * scale));
			lp.leftMargin = (int) (c.getX() * scale);
			lp.topMargin = (int) (c.getY() * scale);
			frame.addView(cv, lp);
		}

		// The scroll view lets a page taller than the screen be scrolled.
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(frame);
		return sv;
	}

	@Override
	public void onResume() {
		super.onResume();
		track("Publication Reader");
	}
}
