/*
 * Cancels an activity task of the current task, either at once or after a confirmation prompt, and
 * then either selects another task from the navigation drawer or hands off to the after-cancel
 * flow. run decides between prompting and cancelling, and a yes on the prompt reaches
 * cancelActivity through onConfirmMessageYes. Which activity task and historical are used depends
 * on the constructor: the plain ones take the manager's current ones, while the explicit-task one
 * loads the historical from storage and always prompts. The execution state is snapshotted before
 * running and written back on rollback.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ExecutionStateService;

import java.util.List;

public class ActionCancelActivityTask extends ActionBehavior{

	private ExecutionState backupOfPreviousExecutionState;
	private final ActivityTask activityTask;
	/**
	 * Set only by the explicit-task constructor; makes getActivityHistorical query storage instead
	 * of the manager.
	 */
	private boolean mustLoadActivityHistorical;
	private final boolean showConfirmationMessage;
	/**
	 * Both drawer fields stay false and null unless the four-argument constructor sets them.
	 */
	private boolean isActionSelectTaskFromNavigationDrawer;
	private Task selectedTaskFromNavigationDrawer;
	
	public ActionCancelActivityTask(Activity activity, boolean showConfirmationMessage) {
		super(activity, true);
		// Captured at construction, so a later change of the manager's current activity task does
		// not affect this action.
		activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		this.showConfirmationMessage = showConfirmationMessage;
	}
	
	/**
	 * Action to change task on navigation drawer: cancels the current activity and then selects the given task.
	 */
	public ActionCancelActivityTask(Activity activity, boolean showConfirmationMessage, boolean isActionSelectTaskFromNavigationDrawer, Task selectedTaskFromNavigationDrawer) {
		this(activity, showConfirmationMessage);
		this.isActionSelectTaskFromNavigationDrawer = isActionSelectTaskFromNavigationDrawer;
		this.selectedTaskFromNavigationDrawer = selectedTaskFromNavigationDrawer;
	}

	/**
	 * Action for cancel the given activity task, loading its historical from the current task.
	 */
	public ActionCancelActivityTask(Activity activity, ActivityTask activityTask) {
		super(activity, true);
		this.activityTask = activityTask;
		this.showConfirmationMessage = true;
		this.mustLoadActivityHistorical = true;
	}

	private void cancelActivity() {
		ActivityHistorical currentActivityHistorical = getActivityHistorical();
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		// The service receives the activityTask field, which is the manager's current activity task
		// unless it was given explicitly.
		ActivityTask currentActivityTask = activityTask;
		ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
		activityTaskService.cancelActivity(currentActivityHistorical,
				currentActivityTask, currentTask, true);
		
		// The drawer case runs task selection as a proxy action right away; otherwise the
		// after-cancel flow is queued as the next action with the cancelled task and activity
		// task.
		if (isActionSelectTaskFromNavigationDrawer){
			executeProxyAction(new ActionSelectTask(getActivity(), selectedTaskFromNavigationDrawer, false, false, true));
		}else{
			getResult().setNextAction(new ActionFlowAfterCancelSuspendOrFinalizeActivityTask(getActivity(), currentTask,
					currentActivityTask, 2));
		}
	}

	private ActivityHistorical getActivityHistorical() {
		ActivityHistorical currentActivityHistorical = null;
		
		if (mustLoadActivityHistorical){
			ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(
					getActivity());
			List<ActivityHistorical> loadedActivityHistoricalList = activityHistoricalService.retrieveByTaskAndActivityTask(
							TaskExecutionManager.getInstance().getCurrentTask().getId(), activityTask.getId()).getQueryResult();
			// Only the first match is used; an empty result gives a null historical, which is
			// passed on to cancelActivity as is.
			currentActivityHistorical = loadedActivityHistoricalList.size() > 0? loadedActivityHistoricalList.get(0) : null;
		}else{
			currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		}
		
		return currentActivityHistorical;
	}

	@Override
	public void doBackupOfPreviousState() {
		backupOfPreviousExecutionState = new ExecutionStateService(getActivity()).getExecutionState();
	}

	@Override
	public void doRollback() {
        new ExecutionStateService(getActivity()).saveExecutionState(backupOfPreviousExecutionState);
	}

	@Override
	public void onConfirmMessageYes() {
		cancelActivity();
	}

	@Override
	public void run() {
		// Without confirmation the cancellation happens immediately inside run.
		if (showConfirmationMessage)
			showConfirmMessage(
					getActivity().getResources().getString(R.string.confirmDelete),
					activityTask.isShowCodeForCancellation(), false);
		else
			cancelActivity();
	}
}
