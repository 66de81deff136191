package com.lorsalix.android.queeryme.thread;

import android.os.Handler;

import java.util.TimerTask;

/**
 * A timer tick that sends an empty message to its handler, which acts on the UI thread.
 */
public class AdTask extends TimerTask {
	private Handler mHandler;

	public AdTask(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(0);
	}
}
