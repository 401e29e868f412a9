/*
 * Runs a foreground sync and, when it ends, queues the task list as the next action. Subclasses
 * supply the sync target through stat and forceSync and may override getSyncListener; doAction
 * hands both, with the processing dialog, to a ForegroundSyncController.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

public abstract class ActionSync extends LinkedAction {

	private final int stat;
	private final boolean appInForeground;
	private final boolean backToTasksList;
	/**
	 * Protected so a subclass can change it before doAction reads it.
	 */
	protected boolean forceSync;

	/**
	 * Assumes the app is in the foreground.
	 */
	public ActionSync(Activity activity, boolean backToTasksList, int stat, boolean forceSync) {
		this(activity, backToTasksList, stat, forceSync, true);
	}

	@Override
	public void doAction() {
		ForegroundSyncController syncController = new ForegroundSyncController(getActivity(), this.getProcessingDialog(), this.stat, this.getSyncListener(), forceSync);
		syncController.sync();
	}

	protected SyncListener getSyncListener() {
		return new SyncListener() {

			@Override
			public void onSyncEnd(boolean success, SyncResult result, boolean loadedOnline) {

				// The success flag and result are not read; the next step depends only on the
				// constructor flags. In the background no next action is set.
				runAndCheckResult(new Runnable() {

					@Override
					public void run() {

						if (appInForeground && backToTasksList) {

							getResult()
									.setNextAction(new ActionShowTasks(getActivity(), true));

						} else if (appInForeground) {

							getResult().setNextAction(
									new ActionShowTasks(getActivity()));

						}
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

			@Override
			public void onSyncBegin() {
			}
		};
	}

	/**
	 * appInForeground is also passed to LinkedAction, so it governs both the base class and
	 * whether a task list follows the sync.
	 */
	public ActionSync(Activity activity, boolean backToTasksList, int stat, boolean forceSync, boolean appInForeground) {

		super(activity, appInForeground);

		this.appInForeground = appInForeground;
		this.backToTasksList = backToTasksList;
		this.stat = stat;
		this.forceSync = forceSync;

	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

}
