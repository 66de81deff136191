/*
 * Shows the presenter chosen by the "presenter_id" argument. onCreate loads the presenter, sets
 * the title to the first and last name, and collects the ids of the presenter's sessions.
 * onCreateView fills the header fields, downloads the photo when there is one, and renders the
 * translated bio and a session list in a WebView. Links of the form event:<id> in that page open
 * the session and pass the collected ids along.
 */
package com.lorsalix.android.queeryme.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.util.Map;

/**
 * One conference presenter: name, title, affiliation, photo, bio and the sessions; a session
 * link opens that session.
 */
public class PresenterFragment extends MetaFragment {
	private final String TAG = "PresenterFragment";
	private Database mDb;
	private ConferencePresenter mPresenter;
	private int[] mEvents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		mPresenter = DataVault.getConferencePresenter(getArguments().getInt("presenter_id"));
		setTitle(mPresenter.getFirstName() + " " + mPresenter.getLastName());

		// The sessions in the order loadConferencePresenterEvents lists them.
		Cursor c = mDb.mDb.rawQuery("SELECT _id FROM ConferenceEvents WHERE _id IN "
				+ "(SELECT eventID FROM ConferenceEvents_Presenters WHERE presenterID=?)", new String[] { "" + mPresenter.getId() });
		// The array is sized to the row count and filled by cursor position, so each index from 0
		// to n-1 holds one event id.
		mEvents = new int[c.getCount()];
		while (c.moveToNext())
			mEvents[c.getPosition()] = c.getInt(0);
		c.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_presenter, parent, false);
		// Title and bio come from the translation map, while the affiliation is shown from the
		// presenter as stored.
		Map<String,String> xlate = mDb.translateConferencePresenter(getActivity(), mPresenter.getId());

		((TextView)v.findViewById(R.id.presenterName)).setText(mMetaTitle);
		((TextView)v.findViewById(R.id.presenterTitle)).setText(Utils.escapeEdgeHTML(xlate.get("title")));
		((TextView)v.findViewById(R.id.presenterAffiliation)).setText(mPresenter.getAffiliation());

		ImageView photo = (ImageView)v.findViewById(R.id.presenterPhoto);
		// Without a photo, the image view is hidden instead of being left blank.
		if (mPresenter.hasPhoto())
			new ImageDownloader(getActivity(), photo, true).execute("http://www.conference-guide.example/display/viewimage_identity.php?id="
					+ mPresenter.getId() + "&maxwidth=200&appID=" + Common.APPLICATION_ID);
		else
			photo.setVisibility(View.GONE);

		// The session list is HTML from loadConferencePresenterEvents, placed under a translated
		// "Sessions" heading.
		String html = "<html><body style=\"font-family:sans-serif;color:#212121;margin:12px\">"
				+ Utils.escapeEdgeHTML(xlate.get("bio")) + "<h3>" + mDb.translateString("Sessions") + "</h3>"
				+ Database.loadConferencePresenterEvents(getActivity(), "" + mPresenter.getId(), "") + "</body></html>";
		WebView web = (WebView)v.findViewById(R.id.presenterWeb);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "event:" has six characters, so for "event:42" substring(6) gives "42" and
				// session 42 opens.
				if (url.startsWith("event:"))
					openEvent(Integer.parseInt(url.substring(6)));
				// Returning true for every URL keeps the WebView on this page, so links that do
				// not start with event: do nothing.
				return true;
			}
		});
		web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		return v;
	}

	private void openEvent(int id) {
		EventFragment fragment = new EventFragment();
		Bundle args = new Bundle();
		args.putInt("event_id", id);
		args.putString("title", DataVault.getEvent(id).getTitle());
		// The whole list of the presenter's session ids goes along under "event_list", together
		// with the chosen session's id and title.
		args.putIntArray("event_list", mEvents);
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		track("Presenter Page");
	}
}
