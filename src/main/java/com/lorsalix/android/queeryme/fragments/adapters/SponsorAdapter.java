/*
 * Shows the detail page for one sponsor: an optional image, an HTML block with the sponsor's name
 * and summary, and an optional website link. The sponsor is looked up once by id in the
 * constructor. loadItems fetches nothing; it signals the fragment with "sponsor", and
 * refreshComplete builds the rows from the stored sponsor. The list is marked as not refreshable,
 * and refreshItems does nothing.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListImage;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;

public class SponsorAdapter extends MetaAdapter {
	private final String TAG = "SponsorAdapter";
	private Sponsor sponsor;
	private Activity main;
	public SponsorAdapter(Activity a, int id){
		super(a);
		main = a;
		// Fetched once, so later changes to this sponsor in DataVault do not appear until a new
		// adapter is created.
		sponsor = DataVault.getSponsor(id);
	}
	
	@Override
	public boolean isRefreshable() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object o = getItem(position);
		if(o instanceof ListElement){
			ListElement le = (ListElement) o;
			// Each element builds its own view, so the recycled convertView is replaced.
			convertView = le.create(this, parent);
		}
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		//This adapter uses a different method to load all of it's data from the sponsor object
		fragment.dataSetChanged("sponsor");
		return false;
	}

	

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		
	}

	@Override
	public void refreshComplete() {
		clear();
		if(sponsor.hasImage()){
			ListImage li = new ListImage();
			// The image request carries the sponsor id and asks for an image at most 200 pixels
			// wide.
			li.imageURL = "http://www.publisher.example/display/viewimage_sponsor.php" + "?id=" + sponsor.getId() + "&maxwidth=" + 200;
			add(li);
		}
		ListHTML lh = new ListHTML();
		lh.text = "<h2>" + sponsor.getName() + "</h2>";
		// The summary is appended only when it is non-empty and is not the literal text "null", so
		// the page then shows just the name heading.
		if(sponsor.getSummary().length()>0 && !sponsor.getSummary().equals("null"))lh.text += (sponsor.getSummary());
		add(lh);
		// The website row is added only when the sponsor has a non-empty URL.
		if(sponsor.getURL().length()>0){
			ListWebsite lw = new ListWebsite();
			lw.url = sponsor.getURL();
			lw.text = DataVault.translateString("Visit Sponsor Website");
			add(lw);
		}
		
		// notifyDataSetChanged redraws the list once all rows have been added.
		notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

}
