/*
 * Fills a list with ListHeader and Sponsor rows taken from DataVault's sponsor list. loadItems
 * either reports sponsors already held or starts a refresh, then refreshComplete rebuilds the
 * rows, and getView draws each row by its type. Selecting a sponsor opens a SponsorFragment on the
 * main activity's back stack and passes every listed sponsor id in list order for paging.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.SponsorFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsors under one header per category. getSponsorList already returns them grouped by
 * category.
 */
public class SponsorListAdapter extends MetaAdapter implements PrideListAdapter {

	private final String TAG = "SponsorListAdapter";
	/**
	 * The activity is kept for resources, styled attributes and image downloads.
	 */
	private Activity main;

	public SponsorListAdapter(Activity a) {
		super(a);
		main = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if (o instanceof Sponsor) {
			Sponsor s = (Sponsor) o;
			// A new row is inflated on every call, and the passed convertView is not reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sponsor, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(s.getName());
			tv = (TextView) convertView.findViewById(R.id.description);
			tv.setText(s.getSummary());
			ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
			if (s.hasImage()) {
				// The logo shows until the download replaces it, while a sponsor without an image
				// hides the icon instead.
				imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
				String url = "http://www.publisher.example/display/viewimage_sponsor.php?id=" + s.getId() + "&maxwidth=200";
				new ImageDownloader(main, imageField, true).execute(url);
			} else imageField.setVisibility(View.GONE);

			ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
			// Reads android:color from the listDisclosure style with black as fallback and tints
			// the disclosure arrow with it. recycle releases the TypedArray before the drawable is
			// touched.
			int[] attrs = {android.R.attr.color};
			TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, attrs);
			int color = ta.getColor(0, Color.BLACK);
			ta.recycle();
			Drawable d = disclosure.getDrawable();
			if (d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else if (o instanceof ListHeader) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.category);
			if (tv != null) tv.setText(((ListHeader) o).headerTitle);
		}
		// An item that is neither a Sponsor nor a ListHeader gets back convertView exactly as it
		// was passed in.
		return convertView;
	}

	/**
	 * Opens the sponsor with the ids of all listed sponsors (headers skipped), so the user can
	 * swipe through them.
	 */
	@Override
	public void itemSelected(int position) {
		Object o = getItem(position);
		if (o instanceof Sponsor) {
			Sponsor s = (Sponsor) o;
			Bundle b = new Bundle();
			b.putInt("sponsor_id", s.getId());
			b.putString("title", s.getName());

			List<Integer> ia = new ArrayList<Integer>();
			// Walks every row so the ids keep list order. For example, rows [header A, s5, s7,
			// header B, s2] give {5, 7, 2}.
			for (int i = 0; i < getCount(); ++i) {
				if (getItem(i) instanceof Sponsor) ia.add(((Sponsor) getItem(i)).getId());
			}
			int[] iarr = new int[ia.size()];
			for (int i = 0; i < iarr.length; ++i) iarr[i] = ia.get(i);
			b.putIntArray("sponsor_list", iarr);

			SponsorFragment fragment = new SponsorFragment();
			fragment.setArguments(b);
			// Uses the static main activity's fragment manager rather than the adapter's activity.
			// The new fragment replaces content_frame, and Back returns to this list.
			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier nf) {
		// Returns false and reports at once when sponsors are already held. It returns true when
		// refreshSponsors was started with nf instead.
		if (DataVault.hasSponsors()) {
			nf.dataSetChanged("sponsors");
			return false;
		}
		DataVault.refreshSponsors(nf);
		return true;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier nf) {
		// Refetches every time, even when sponsors are already held.
		DataVault.refreshSponsors(nf);
	}

	@Override
	public void refreshComplete() {
		// Clearing first keeps a repeated completion from doubling the rows.
		clear();
		// cat starts null, so the first sponsor always gets a header. A category name that comes
		// back after another category would get a second header.
		String cat = null;
		for (Sponsor s : DataVault.getSponsorList()) {
			// A header goes in front of the first sponsor of each category.
			if (!s.getCategoryName().equals(cat)) {
				ListHeader lh = new ListHeader();
				lh.headerTitle = s.getCategoryName();
				add(lh);
				cat = s.getCategoryName();
			}
			add(s);
		}
		notifyDataSetChanged();
	}

	@Override
	public String getListTitle() {
		// A fixed English title that is not passed through translateString.
		return "Sponsors";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
