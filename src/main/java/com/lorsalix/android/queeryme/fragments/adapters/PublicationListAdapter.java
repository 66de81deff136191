/*
 * Shows publications as cards with the title, page count and size in MB, a cover image sized to
 * the screen, and load progress. DataVault tracks one loaded publication id. That card gets its
 * own background and a progress bar while fewer pages are stored than the publication has. Tapping
 * a card launches it when fully loaded, offers to stop loading when partly loaded, or starts
 * loading it otherwise. pubList must be set by setPublicationList or refreshComplete before the
 * RecyclerView asks for items.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.List;

public class PublicationListAdapter extends RecyclerView.Adapter<PublicationListAdapter.PublicationViewHolder> {

	private List<Publication> pubList;
	protected Activity main;

	public static class PublicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Utils.OKCancelDialogListener {
		private static final String TAG = "PublicationViewHolder";
		/**
		 * Assigned in onBindViewHolder; it stays null until the first bind, and onClick ignores
		 * taps until then.
		 */
		Publication publication;
		CardView cv;
		LinearLayout card;
		TextView pubTitle;
		ImageView pubImage;
		TextView pubDetails;
		ProgressBar progressBar;

		PublicationViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);

			cv = (CardView) itemView.findViewById(R.id.cv);
			card = (LinearLayout) itemView.findViewById(R.id.pubCard);
			pubTitle = (TextView) itemView.findViewById(R.id.pub_title);
			pubImage = (ImageView) itemView.findViewById(R.id.pub_image);
			pubDetails = (TextView) itemView.findViewById(R.id.pub_details);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
			// Hidden by default; onBindViewHolder shows it only for the publication that is
			// loading.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
				if (publication == null)
					return;
				if (DataVault.getLoadedPublicationID() == publication.getId()) {
					// Complete when the pages stored in DataVault reach the publication's total
					// page count.
					if (DataVault.getNumberOfPages(publication.getId()) >= publication
							.getPages()) {
						// The publications is loaded let's launch it!
						MainActivity.TheMainActivity.launchPublication(publication);
					} else {
						// Tell the user that the loading process is not
						// complete
						// Give them an opportunity to cancel the loading
						// process
						Utils.showOKCancelDialog(
								MainActivity.TheMainActivity,
								DataVault.translateString("Loading publication..."),
								publication.getTitle()
										+ ":"
										+ DataVault.translateString("This publication is still loading. Do you wish to stop the loading process?"), this);
					}
				} else {
					MainActivity.TheMainActivity.launchLoadPublication(publication);
				}
		}

		@Override
		public void okPressed() {
			// Confirming stops the load service, drops the stored pages and hides this card's
			// progress bar.
			MainActivity.TheMainActivity.stopPublicationLoadService();
			DataVault.clearPages();
			progressBar.setVisibility(View.GONE);
		}
		@Override
		public void cancelPressed() {
			// Do nothing on cancel
			
		}
	}

	public PublicationListAdapter(Activity a){
		super();
		main = a;
	}



	public void setPublicationList(List<Publication> l){
		pubList = l;
	}

	/**
	 * Linear scan that returns the index of the first publication with a matching id, or -1 if
	 * none matches.
	 */
	public int getPublicationPosition(int id){
		int i = 0;
		for(Publication p : pubList){
			if(p.getId() == id){
				return i;
			}
			i++;
		}
		return -1;
	}

	public int getItemCount() {
		return pubList.size();
	}

	public PublicationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_pub_list, viewGroup, false);
		return new PublicationViewHolder(v);
	}

	public void onBindViewHolder(PublicationViewHolder pubViewHolder, int position) {
		Publication p = pubList.get(position);
		pubViewHolder.publication = p;
		pubViewHolder.pubTitle.setText(p.getTitle());

		// mb is 1048576 bytes, the divisor that turns the file size into megabytes.
		int mb = 1024*1024;
		float fs = p.getFilesize()/mb;
		String details = p.getPages() + " pages, " + fs + " MB";
		pubViewHolder.pubDetails.setText(details);
		// The logo is shown first so a recycled card does not show another publication's cover
		// while the download runs.
		pubViewHolder.pubImage.setImageBitmap(BitmapFactory.decodeResource(main.getResources(), R.drawable.logo));

		// Load the Image
		// Get the size of the screen ....
		int width = 0;
		int height = 0;
		Display display = main.getWindowManager().getDefaultDisplay();
		boolean portrait = true;
		Point size = new Point();
		display.getSize(size);
		// 70 pixels are taken off the screen width. In landscape the code uses size.y minus 70
		// instead, so a 1920 by 1080 landscape screen gives a width of 1010.
		width = size.x-70;
		height = size.y;
		if (main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portrait = false;
			width = size.y-70;
			height = size.x;
		}

		// The orientation picks the portrait or landscape cover image, and the computed width is
		// sent as the maximum width.
		String url = "http://www.publisher.example/display/viewimage_digitalPublicationIssuePortrait.php" + "?id=" + p.getId() + "&maxwidth=" + width;
		if (!portrait) {
			url = "http://www.publisher.example/display/viewimage_digitalPublicationIssueLandscape.php" + "?id=" + p.getId() + "&maxwidth="
					+ width;
		}
		new ImageDownloader(main, pubViewHolder.pubImage, true).execute(url);

		// Show the progress bar if it is loading this magazine
		if (DataVault.getLoadedPublicationID() == p.getId()) {

			pubViewHolder.card.setBackgroundResource(R.drawable.magazine_loaded);

			// Progress is stored pages over total pages. For example, 30 of 120 pages gives 0.25,
			// which sets the bar to 25. A ratio of 1 or more hides the bar.
			float pct = (float)DataVault.getNumberOfPages(p.getId())/ (float)p.getPages();
			if (pct >= 1) {
				pubViewHolder.progressBar.setVisibility(View.GONE);
			} else {
				pubViewHolder.progressBar.setProgress((int) (100 * pct));
				pubViewHolder.progressBar.setVisibility(View.VISIBLE);
			}

		} else {
			pubViewHolder.card.setBackgroundResource(R.drawable.magazine);
			pubViewHolder.progressBar.setVisibility(View.GONE);
		}
	}


	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}


	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshPublications(fragment);
	}


	public void refreshComplete() {
		// Replaces the list reference with DataVault's current list and redraws every card.
		pubList = DataVault.getPublicationList();
		notifyDataSetChanged();
	}


}
