package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.CancelableHttpConnector;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.type.ActionMessageType;

/**
 * Back key of the processing dialog while data is transferred: after confirmation, the request
 * in flight is canceled, which ends the running sync as canceled.
 */
public class ActionCancelSync extends LinkedAction {

	public ActionCancelSync(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		// The answer is handled on the thread that closes the dialog: the sync holds the executer
		// lock, so a callback sent through the safe executor would be dropped.
		getResult().setMessage(new ActionMessage(null, LanguageService.getValue(getActivity(), "message.confirmCancelSync"),
				ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
					@Override
					public void onMessageDismissed(boolean confirmed) {
						if (confirmed) {
							// Only a confirmed answer cancels. Any other answer leaves the sync
							// running.
							cancelCurrentRequest();
						}
					}
				}, false, true));
	}

	private void cancelCurrentRequest() {
		SyncController syncController = SyncController.getCurrentSyncController();

		// Either value can be null if the sync or the request finished while the confirmation was
		// open; nothing is cancelled then.
		if (syncController != null) {
			CancelableHttpConnector connector = syncController.getCurrentConnector();

			if (connector != null) {
				connector.cancel();
			}
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
