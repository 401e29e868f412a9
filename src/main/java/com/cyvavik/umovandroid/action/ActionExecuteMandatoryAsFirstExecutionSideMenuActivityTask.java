package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;

/**
 * Tells the agent that the side menu activity marked as mandatory on the first execution must be
 * executed before anything else, and executes it once the message is closed.
 */
public class ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask extends LinkedAction {

	private final long activityTaskId;

	public ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask(Activity activity, long activityTaskId) {
		super(activity, false);
		this.activityTaskId = activityTaskId;
	}

	@Override
	public void doAction() {
		ActivityTask filter = new ActivityTask();
		filter.setId(activityTaskId);
		// A task with this id must exist, since its description is read right away.
		final ActivityTask activityTask = new ActivityTaskService(getActivity()).retrieve(filter).getFirstElementFromQueryResult();

		getResult().setMessage(getActivity().getString(R.string.mandatoryAsFirstExecutionSideMenuActivityTaskMessage, activityTask.getDescription()),
				new ActionMessage.ActionMessageCallback() {
					@Override
					public void onMessageDismissed(boolean value) {
						getResult().setNextAction(new ActionExecuteSideMenuActivityTask(getActivity(), activityTask));
					}
				});
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
