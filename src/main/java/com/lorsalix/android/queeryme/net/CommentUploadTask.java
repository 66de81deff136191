package com.lorsalix.android.queeryme.net;

/**
 * Posts a comment on a story; the server keeps it for approval.
 */
public class CommentUploadTask extends PostTask {
	private final String[] mParams;

	public CommentUploadTask(String storyId, String userId, String body) {
		super("comment.php");
		mParams = new String[] {"storyID", storyId, "userID", userId, "body", body};
	}

	@Override
	protected String[] params() {
		return mParams;
	}
}
