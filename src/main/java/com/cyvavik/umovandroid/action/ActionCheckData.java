package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.larepublica.ActivityCheckDataLR;

/**
 * Opens the data checking screen for the current activity, where the agent reviews what was
 * collected and, when allowed, finalizes or deletes the activity. A custom message (such as an
 * expression warning) is shown first and the screen opens once it is closed.
 */
public class ActionCheckData extends LinkedAction {

	private final ActivityCheckDataPreviousFlow previousFlow;
	private final boolean canFinalizeActivity;
	private boolean byPassActivityValidationUncollected;
	private boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
	private String customMessage;

	/**
	 * previousFlow and canFinalizeActivity are passed to the screen unchanged, as extras.
	 */
	public ActionCheckData(Activity activity, ActivityCheckDataPreviousFlow previousFlow, boolean canFinalizeActivity) {
		super(activity, true);
		this.previousFlow = previousFlow;
		this.canFinalizeActivity = canFinalizeActivity;
	}

	/**
	 * Built when the screen opens, not in the constructor, so it uses the setters called after
	 * construction and the manager's state at that moment.
	 */
	private Intent createIntent() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();

		Intent intent = new Intent(getActivity(), ActivityCheckDataLR.class);
		// The execution in progress is read by the screen from TaskExecutionManager; the task,
		// activity and historical extras are for showing the records of a finalized one.
		intent.putExtra(ActivityCheckDataLR.ID_EXTRA_PREVIOUS_FLOW, previousFlow);
		intent.putExtra(ActivityCheckDataLR.ID_EXTRA_CAN_FINALIZE_ACTIVITY, canFinalizeActivity);
		// Needs a current activity task and historical in TaskExecutionManager. If either is null,
		// a NullPointerException is thrown here.
		intent.putExtra(ActivityCheckDataLR.ID_EXTRA_CONFIRM_CLOSURE, activityTask.getConfirmClosure());
		intent.putExtra(ActivityCheckDataLR.ID_EXTRA_IS_BLOCKED_ACTIVITY, activityHistorical.isBlockActivityTaskExecutionEdit());
		intent.putExtra(ActivityCheckDataLR.ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED, byPassActivityValidationUncollected);
		intent.putExtra(ActivityCheckDataLR.ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK, dontExecuteActivityFinisherSectionOnFinalizeActivityTask);

		return intent;
	}

	@Override
	public void doAction() {
		// With a custom message, the intent is set only after the message is dismissed, whatever
		// the answer; the callback value is ignored.
		if (customMessage != null) {
			getResult().setMessage(customMessage, new ActionMessage.ActionMessageCallback() {
				@Override
				public void onMessageDismissed(boolean value) {
					getResult().setIntent(createIntent());
				}
			});
		} else {
			getResult().setIntent(createIntent());
		}
	}

	/**
	 * The setters must be called before doAction. Until then the flags are false and the message
	 * is null.
	 */
	public void setByPassActivityValidationUncollected(boolean byPassActivityValidationUncollected) {
		this.byPassActivityValidationUncollected = byPassActivityValidationUncollected;
	}

	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	public void setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask) {
		this.dontExecuteActivityFinisherSectionOnFinalizeActivityTask = dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
