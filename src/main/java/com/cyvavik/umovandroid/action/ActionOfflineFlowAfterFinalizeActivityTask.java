package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.WhatsAppMessageData;

/**
 * Follows a finalized activity without syncing: its data waits for the next sync. A WhatsApp
 * message or a public link of the task is handed to the task list, which sends or shows it;
 * otherwise the flow goes back to the task's activities, or to the task list when that is the
 * place to return to.
 */
public class ActionOfflineFlowAfterFinalizeActivityTask extends LinkedAction {

	/**
	 * Both optional and null until set before the action runs.
	 */
	private WhatsAppMessageData whatsAppMessageData;
	private String publicLinkUrlFromTask;

	public ActionOfflineFlowAfterFinalizeActivityTask(Activity activity) {
		super(activity, true);
	}

	/**
	 * Sets the screen that follows the finalized activity as the next action.
	 */
	protected void goToScreenAfterFinalize() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		// Either one sends the agent to the task list with both values, one of which may be null;
		// an empty link alone does not count.
		if (whatsAppMessageData != null || !TextUtils.isEmpty(publicLinkUrlFromTask)) {
			ActionShowTasks actionShowTasks = new ActionShowTasks(getActivity());
			actionShowTasks.setWhatsAppMessageData(whatsAppMessageData);
			actionShowTasks.setPublicLinkUrlFromTask(publicLinkUrlFromTask);
			getResult().setNextAction(actionShowTasks);
		} else {
			// The task and activity are read from the execution manager when this runs, which in
			// the online flow is after the sync ends.
			getResult().setNextAction(new ActionFlowAfterCancelSuspendOrFinalizeActivityTask(getActivity(),
					taskExecutionManager.getCurrentTask(), taskExecutionManager.getCurrentActivityTask(),
					ActionShowActivities.MODE_GOING_BACK));
		}
	}

	@Override
	public void doAction() {
		goToScreenAfterFinalize();
	}

	public void setPublicLinkUrlFromTask(String publicLinkUrlFromTask) {
		this.publicLinkUrlFromTask = publicLinkUrlFromTask;
	}

	public void setWhatsAppMessageData(WhatsAppMessageData whatsAppMessageData) {
		this.whatsAppMessageData = whatsAppMessageData;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
