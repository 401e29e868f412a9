package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Guide;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

/**
 * Choice of a route on the routes screen: a sync asks the server for the tasks of the chosen route
 * and the task list is shown once it ends.
 */
public class ActionActivityGuideSelect extends ActionBehavior implements SyncListener {

	private final Guide guide;

	public ActionActivityGuideSelect(Activity activity, boolean showProcessingDialog, Guide guide) {
		super(activity, showProcessingDialog);
		this.guide = guide;
	}

	@Override
	public void run() {
		SyncOptions syncOptions = new SyncOptions();
		syncOptions.setRouteId(guide.getId());

		// The sync runs in the foreground with this action as its listener and reuses the action's
		// processing dialog; the result arrives in onSyncEnd.
		new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, syncOptions, this).sync();
	}

	@Override
	public void onSyncBegin() {
	}

	@Override
	public void onSyncEnd(boolean success, SyncResult syncResult, boolean afterMessage) {
		// The task list is shown whether or not the sync succeeded; success is not checked.
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				getResult().setNextAction(new ActionShowTasks(getActivity(), true));
			}
		});
	}

	@Override
	public ActionBehavior getActionBehavior() {
		return null;
	}

	@Override
	public String getDataOnlineQuery() {
		return null;
	}
}
