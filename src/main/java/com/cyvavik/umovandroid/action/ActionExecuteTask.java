/*
 * Starts execution of the task held by TaskExecutionManager and routes the user to its activity
 * tasks. run validates the task unless a feature toggle skips validation, then goAhead marks the
 * task started. goAhead then either synchronizes first or goes straight to goToActivities.
 * goToActivities picks one of three outcomes based on flow and task settings: return to the task
 * list, select a single activity task, or show many. doBackupOfPreviousState records whether the
 * task already had a begin-execution historical, so doRollback deletes only one created during
 * this run.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.util.FlowWithManyActivities;

import java.util.Arrays;
import java.util.List;

public class ActionExecuteTask extends ActionBehavior {

    /**
     * Selects the branch taken in goToActivities; any other value makes the switch do nothing when
     * retrieval succeeds.
     */
    public static final int BACK_FLOW = 0;
    public static final int FORWARD_FLOW = 1;

    private final TaskService taskService;
    private final PhoneParametersService phoneParametersService;
    private final FeatureToggleService featureToggleService;
    private final int flow;
    /**
     * Optional, set through setActivityToExecute; consulted only in the forward flow when the
     * first activity is not executed automatically.
     */
    private ActivityTask activityToExecute;
    /**
     * Captured by doBackupOfPreviousState and read by doRollback.
     */
    private boolean backupOfHasBeginExecutionHistoricalFlag;

    /**
     * When withConstraints is true, both constraints are added; the availability constraint is
     * built with no task or activity task.
     */
    public ActionExecuteTask(Activity activity, int flow, boolean withConstraints) {
        super(activity, true);

        if(withConstraints) {
	        addConstraint(new DowntimeConstraint(getActivity()));
	        addConstraint(new TaskAndActivityAvailabilityConstraint());
        }

        this.flow = flow;
        this.taskService = new TaskService(activity);
        this.phoneParametersService = new PhoneParametersService(activity);
        this.featureToggleService = new FeatureToggleService();
    }

    /**
     * Passes false so the no-argument availability constraint is not added, then adds one bound to
     * the current task and the given activity task.
     */
    public ActionExecuteTask(Activity activity, int flow, ActivityTask activityTask) {
        this(activity, flow, false);

        addConstraint(new DowntimeConstraint(getActivity()));
	    addConstraint(new TaskAndActivityAvailabilityConstraint(
             TaskExecutionManager.getInstance().getCurrentTask(),
             activityTask
	    ));
    }

    /**
     * Clears the execution before showing the task list in back mode, so the list no longer refers
     * to this task.
     */
    private void backFlowWithOnlyOneActivityTask() {
        TaskExecutionManager.clearExecution();

        executeNewAction(
                new ActionShowTasks(getActivity(), ActionShowTasks.FLOW_BACK)
        );
    }

    /**
     * The task list is shown only after the message is dismissed, whether or not the action was
     * granted.
     */
    private void backToTasksListWhenValidationFailed(ValidationResult validationResult) {
        getResult().setUndo(true);
        getResult().setMessage(
                new ActionMessage(null, validationResult.getMessage(), new ActionMessage.ActionMessageCallback() {
                    @Override
                    public void onMessageDismissed(boolean actionHasBeenGranted) {
                        getResult().setNextAction(new ActionShowTasks(getActivity()));
                    }
                }));
    }

    private void goAhead(Task executingTask) {
        // Evaluated before onTaskStarted, so it reflects the task before starting. A task without
        // a historical and sync mode 0 syncs first; a task that already had one goes straight to
        // its activities.
        boolean hasSucceededInRegisterBeginExecutionHistoricalDuringActionPreTasks =
                !executingTask.hasBeginExecutionHistorical() && mustSendExecutionHistoricalNow();

        taskService.onTaskStarted(executingTask);

        if(hasSucceededInRegisterBeginExecutionHistoricalDuringActionPreTasks) {
            synchronizeAndGoToActivities(executingTask);
        } else {
            goToActivities(executingTask);
        }
    }

    /**
     * True only when the begin-historical sync mode parameter equals 0.
     */
    private boolean mustSendExecutionHistoricalNow() {
        return new SystemParametersService(getActivity()).getSystemParameters().getSyncModeTaskBeginHistorical() == 0;
    }

    /**
     * Undoes the start: deletes the stored historical, blanks the start date, clears the flag and
     * persists the task.
     */
    private void rollbackCreationOfExecutionBeginHistorical(Task executingTask) {
        TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getActivity());

        taskExecutionHistoricalService.deleteBeginExecutionHistoricalByTaskId(executingTask.getId());

        executingTask.setStartDateAndTime("");
	executingTask.setHasBeginExecutionHistorical(false);
	taskService.update(executingTask);
    }

    private void synchronizeAndGoToActivities(Task executingTask) {
        // The sync runs with the processing dialog, and ActionExecuteTaskSyncCallback receives
        // this action and the task to continue afterward.
        new ForegroundSyncController(
                getActivity(),
                getProcessingDialog(),
                2,
                new ActionExecuteTaskSyncCallback(this, executingTask)
        ).sync();
    }

    /**
     * The task counts as canceled when retrieving it returns no rows; package visibility lets
     * other classes in this package call it.
     */
    final boolean taskWasCanceled(Task executingTask) {
        return taskService.retrieve(executingTask).getQueryResult().size() == 0;
    }

    @Override
    public void doBackupOfPreviousState() {
	Task executingTask =  TaskExecutionManager.getInstance().getCurrentTask();
	backupOfHasBeginExecutionHistoricalFlag = executingTask.hasBeginExecutionHistorical();
    }

    @Override
    public void doRollback() {
	Task executingTask =  TaskExecutionManager.getInstance().getCurrentTask();

	// A historical that existed before this run is kept; only one created during it is removed.
	if (!backupOfHasBeginExecutionHistoricalFlag) rollbackCreationOfExecutionBeginHistorical(executingTask);
    }

    /**
     * Takes the first element, so the list must not be empty.
     */
    protected void forwardFlowWithOnlyOneActivityTask(List<ActivityTask> activitiesTasksList) {
        executeProxyAction(
                new ActionSelectActivityTask(getActivity(), activitiesTasksList.get(0))
        );
    }

    protected void generalFlowWithManyActivitiesTask(DataResult<ActivityTask> dataResult) {
        // With the material design interface enabled, the activity tasks are shown through the
        // task list screen; otherwise an intent built from the retrieved activities is returned.
        if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
            ActionShowTasks nextAction = new ActionShowTasks(getActivity());
            nextAction.setShowActivitiesTasksForSelectedTask(true);
            getResult().setNextAction(nextAction);
        } else {
            FlowWithManyActivities activities = new FlowWithManyActivities(getActivity());
            Intent intent = activities.generalFlowWithManyActivitiesTask(dataResult);

            getResult().setIntent(intent);
        }
    }

    protected void goToActivities(Task executingTask) {
        ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
        DataResult<ActivityTask> dataResult =
                activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary
                        (executingTask, TaskExecutionManager.getInstance());

        // On failure the message is shown and the action rolled back, so the start is undone.
        if(dataResult.isOk()) {
            switch (flow) {
                case BACK_FLOW: {
                    if(taskService.mustExecuteFirstActivityAutomaticallyForTask(executingTask)) {
                        backFlowWithOnlyOneActivityTask();
                    } else {
                        generalFlowWithManyActivitiesTask(dataResult);
                    }

                    break;
                }
                case FORWARD_FLOW: {
                    // The phone-settings check comes first: the action is rolled back before the
                    // settings message is shown, so no execution starts.
                    if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
                        rollbackAction();

                        getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
                    } else if(taskService.mustExecuteFirstActivityAutomaticallyForTask(executingTask)) {
                        forwardFlowWithOnlyOneActivityTask(dataResult.getQueryResult());
                    }
                    else if (activityToExecute != null) {
                        forwardFlowWithOnlyOneActivityTask(Arrays.asList(activityToExecute));
                    } else {
                        generalFlowWithManyActivitiesTask(dataResult);
                    }

                    break;
                }
            }
        }
        else {
            showMessage(dataResult.getMessage());
            rollbackAction();
        }
    }

    @Override
    public void run() {
        Task executingTask = TaskExecutionManager.getInstance().getCurrentTask();

        // Runs before validation, so validation and goAhead see the task after any stale
        // historical has been removed.
        taskService.removeExecutionBeginHistoricalFromTaskIfNeeded(executingTask);

        // With this toggle on, validation is skipped and execution always proceeds.
        if(featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
            goAhead(executingTask);
        } else {
            ValidationResult result = taskService.validateTaskBeforeExecution
                    (executingTask, taskService.getTasksToShowOnActivityTasks(null));

            if(result.getStatus()) {
                goAhead(executingTask);
            } else {
                backToTasksListWhenValidationFailed(result);
            }
        }
    }

    public void setActivityToExecute(ActivityTask activityToExecute) {
        this.activityToExecute = activityToExecute;
    }
}
