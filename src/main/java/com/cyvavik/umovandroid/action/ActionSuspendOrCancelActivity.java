/*
 * Decides what follows when the user leaves the current task flow, by setting the next action on
 * the result. With no activity in progress it reopens the current task or opens the task picked in
 * the navigation drawer. With an activity in progress it suspends it when allowed, or else chains
 * a cancel action. The drawer flag and task come from the three-argument constructor; they are
 * false and null otherwise.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;

public class ActionSuspendOrCancelActivity extends LinkedAction {

	private final ActivityTaskService activityService;
	private final FieldHistoricalService fieldHistoricalService;
	/**
	 * A field initializer runs after the super constructor, so getActivity() already returns the
	 * activity passed in.
	 */
	private final SuspendedActivityAndTaskService suspendedActivityAndTaskService = new SuspendedActivityAndTaskService(
			getActivity());
	private Task selectedTaskFromNavigationDrawer;
	private boolean isActionSelectTaskFromNavigationDrawer;

	public ActionSuspendOrCancelActivity(Activity activity) {
		super(activity, true);
		this.activityService = new ActivityTaskService(activity);
		this.fieldHistoricalService = new FieldHistoricalService(activity);
	}

	private boolean canSuspendActivity() {
		return this.activityService
				.canCurrentActivityExecutionBeSuspended(TaskExecutionManager.getInstance());
	}

	/**
	 * On the drawer path the argument is ignored and the cancel action gets whether the current
	 * activity task cannot suspend execution, along with the selected task; otherwise it gets the
	 * argument with no task.
	 */
	private void cancelActivity(boolean thereAreFieldsHistoricals) {
		if (isActionSelectTaskFromNavigationDrawer) {
			ActionCancelActivityTask nextAction = new ActionCancelActivityTask(getActivity(),
					!TaskExecutionManager.getInstance().getCurrentActivityTask().canSuspendExecution(),
					true, selectedTaskFromNavigationDrawer);

			getResult().setNextAction(nextAction);
		} else {

			ActionCancelActivityTask action = new ActionCancelActivityTask(getActivity(),thereAreFieldsHistoricals, false, null);

			getResult().setNextAction(action);

		}
	}

	private void executeSameTask() {

		// With no activity in progress, the current task is reopened.
		ActionExecuteTask nextAction = new ActionExecuteTask(getActivity(),
				ActionExecuteTask.BACK_FLOW, true);
		getResult().setNextAction(nextAction);
	}

	private void executeSelectedTaskFromNavigationDrawer() {

		ActionSelectTask nextAction = new ActionSelectTask(getActivity(), selectedTaskFromNavigationDrawer, false, false, true);

		this.getResult().setNextAction(nextAction);
	}

	@Override
	public void doAction() {

		ActivityTask activityTask = TaskExecutionManager.getInstance()
				.getCurrentActivityTask();

		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance()
				.getCurrentActivityHistorical();

		if (activityTask == null) {

			if (isActionSelectTaskFromNavigationDrawer) {
				executeSelectedTaskFromNavigationDrawer();
			} else {
				executeSameTask();
			}

		} else {

			// Consultation activities are never suspended, even when suspension is allowed. Field
			// historicals are only looked up when a cancel message is due and a historical exists;
			// otherwise the cancel gets false.
			if (canSuspendActivity() && !activityTask.isConsultation()) {
				suspendActivity();
			} else if (activityTask.isShowCancelMessageOnExit() && activityHistorical != null) {


				cancelActivity(fieldHistoricalService.thereAreFieldHistoricalsForActivityHistorical(activityHistorical));


			} else {

				cancelActivity(false);
			}

		}

	}

	/**
	 * The recorded audio file is stopped and deleted before the pair is stored as suspended. Then
	 * either the drawer task is opened or the post-activity flow runs with code 2.
	 */
	private void suspendActivity() {

		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask currentActivity = TaskExecutionManager.getInstance().getCurrentActivityTask();

		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance()
				.getCurrentActivityHistorical();

		AudioPlayerAndRecorderService audioRecordingService = new AudioPlayerAndRecorderService(getActivity());
		audioRecordingService.stopServiceAndDeleteActivityTaskAudioFile(currentActivity, activityHistorical);

		suspendedActivityAndTaskService.addActivityAsSuspended(currentActivity,
				currentTask);

		if (isActionSelectTaskFromNavigationDrawer) {
			executeSelectedTaskFromNavigationDrawer();
		} else {
			getResult().setNextAction(new ActionFlowAfterCancelSuspendOrFinalizeActivityTask(getActivity(), currentTask, currentActivity, 2));
		}

	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	/**
	 * Chains to the one-argument constructor, so the services are set up before the drawer fields
	 * are stored.
	 */
	public ActionSuspendOrCancelActivity(Activity activity, boolean isActionSelectTaskFromNavigationDrawer, Task selectedTaskFromNavigationDrawer) {
		this(activity);
		this.isActionSelectTaskFromNavigationDrawer = isActionSelectTaskFromNavigationDrawer;
		this.selectedTaskFromNavigationDrawer = selectedTaskFromNavigationDrawer;
	}

}
