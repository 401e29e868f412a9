package com.cyvavik.umovandroid.sync;

import com.cyvavik.umovandroid.model.SyncResult;

/**
 * Runs on the main thread at the end of a sync that has messages: shows them and tells the
 * listener once they are dismissed. When no dialog may be shown (a login without login screen),
 * the listener is told at once.
 */
public class SyncMessageRunnable implements Runnable {
	private final SyncController syncController;
	private final int stat;
	private final String message;
	private final SyncListener listener;
	private final boolean succeeded;
	private final SyncResult syncResult;

	/**
	 * Holds the outcome so the listener gets the same success and result whether it is told after
	 * the dialog or at once.
	 */
	public SyncMessageRunnable(SyncController syncController, int stat, String message, SyncListener listener,
							   boolean succeeded, SyncResult syncResult) {
		this.syncController = syncController;
		this.stat = stat;
		this.message = message;
		this.listener = listener;
		this.succeeded = succeeded;
		this.syncResult = syncResult;
	}

	@Override
	public void run() {
		if (syncController.mustShowErrorDialog()) {
			// The stat names the sync whose messages are shown.
			syncController.onMessage(message, String.valueOf(stat), new Runnable() {
				@Override
				public void run() {
					// Runs only once the message is dismissed, so the listener is not told before
					// the user has seen it.
					syncController.executeOnSyncEnd(listener, succeeded, syncResult);
				}
			});
		} else {
			// No dialog may be shown, so the listener gets the same outcome right away.
			syncController.executeOnSyncEnd(listener, succeeded, syncResult);
		}
	}
}
