package com.lorsalix.android.queeryme.net;

import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Changes the caption and status (Active, Inactive or Pending) of one of the user's photos.
 */
public class YouShootUpdateTask extends PostTask {
	private final String[] mParams;

	public YouShootUpdateTask(int photoID, String caption, String status) {
		super("youshoot_update.php");
		mParams = new String[] {"userID", "" + MainActivity.getUserID(), "photoID", "" + photoID, "caption", caption, "status", status};
	}

	@Override
	protected String[] params() {
		return mParams;
	}
}
