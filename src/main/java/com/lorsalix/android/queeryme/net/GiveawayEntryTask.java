/*
 * Posts the giveaway and user ids to giveawayentry.php through PostTask.run, which puts the app id
 * in front. getSuccess then reports the outcome.
 */
package com.lorsalix.android.queeryme.net;

/**
 * Enters the user into a giveaway.
 */
public class GiveawayEntryTask extends PostTask {
	private final String[] mParams;

	public GiveawayEntryTask(String giveawayID, String userID) {
		super("giveawayentry.php");
		mParams = new String[] {"giveawayID", giveawayID, "userID", userID};
	}

	@Override
	protected String[] params() {
		return mParams;
	}
}
