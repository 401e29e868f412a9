package com.cyvavik.umovandroid.action;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.sync.SyncListener;

/**
 * Continues a task start once the sync that sent its begin historical ends: a task that the sync
 * removed sends the agent back to the task list, any other goes on to its activities.
 */
public class ActionExecuteTaskSyncCallback implements SyncListener {

	private final ActionExecuteTask action;
	private final Task executingTask;

	public ActionExecuteTaskSyncCallback(ActionExecuteTask action, Task executingTask) {
		this.action = action;
		this.executingTask = executingTask;
	}

	@Override
	public void onSyncBegin() {
	}

	/**
	 * Runs whatever the sync's success; only whether the sync removed the task decides where the
	 * agent goes.
	 */
	@Override
	public void onSyncEnd(boolean success, SyncResult syncResult, boolean afterMessage) {
		action.runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				if (action.taskWasCanceled(executingTask)) {
					// The execution state is cleared before the task list opens, so no part of the
					// removed task stays current.
					TaskExecutionManager.clearExecution();
					action.executeNewAction(new ActionShowTasks(action.getActivity()));
				} else {
					action.goToActivities(executingTask);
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
}
