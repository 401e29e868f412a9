package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

/**
 * Follows a finalized activity with a sync that sends its data at once; when the sync ends, the
 * screens follow as in the offline flow.
 */
public class ActionOnlineFlowAfterFinalizeActivityTask extends ActionOfflineFlowAfterFinalizeActivityTask implements SyncListener {

	public ActionOnlineFlowAfterFinalizeActivityTask(Activity activity) {
		super(activity);
	}

	@Override
	public void doAction() {
		// doAction sets no next action; the flow goes on only in onSyncEnd, with the processing
		// dialog handed to the sync controller.
		new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, this).sync();
	}

	@Override
	public void onSyncBegin() {
	}

	@Override
	public void onSyncEnd(boolean success, SyncResult syncResult, boolean afterMessage) {
		// Whatever the sync's outcome, the data stays stored and is sent by a later sync, so the
		// flow goes on.
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				goToScreenAfterFinalize();
			}
		});
	}

	@Override
	public ActionBehavior getActionBehavior() {
		// This listener carries no action behavior and no online query.
		return null;
	}

	@Override
	public String getDataOnlineQuery() {
		return null;
	}
}
