/*
 * Handles the user accepting a GPS execution alert. The task is marked as alerted for the given
 * radius case and the alert screen is set to close. The task is loaded with its location, and when
 * the activity id resolves, the task is set on TaskExecutionManager and an ActionSelectTask is
 * chained with that activity preset and the details screen skipped.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.TaskGPSStateService;
import com.cyvavik.umovandroid.service.TaskService;

public class ActionTaskGPSExecutionAlertExecute extends LinkedAction {

    private final long taskId;
    private final int executionType;
    private final long activityId;

    public ActionTaskGPSExecutionAlertExecute(Activity activity, long taskId, long activityId,
                                              int executionType) {
        super(activity);
        this.taskId = taskId;
        this.activityId = activityId;
        this.executionType = executionType;
    }

    @Override
    public void doAction() {

        TaskGPSStateService taskGPSStateService = new TaskGPSStateService(getActivity());

        // Marked as in the decline action: 0 for entering the radius, anything else for leaving
        // it.
        if (executionType == 0) {
            taskGPSStateService.markTaskAsAlertShownSinceEnteredRadius(taskId);
        } else {
            taskGPSStateService.markTaskAsAlertShownSinceLeftRadius(taskId);
        }

        this.getResult().setFinishActivity(true);

        TaskService taskService = new TaskService(getActivity());

        Task task = taskService.retrieveById(taskId);

        // The location is resolved from the task's central location id and attached before the
        // task is used.
        Location locationForTask = (Location) new LocationService(getActivity()).retrieveByCentralId(task.getLocationId()).getFirstElementFromQueryResult();

        task.setLocation(locationForTask);

        ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());

        ActivityTask activity = activityTaskService.retrieveById(activityId);

        // If the activity is not found, the alert only closes and no task is opened.
        if (activity != null) {

            // The task must be on TaskExecutionManager before ActionSelectTask runs.
            taskService.setTaskAndTaskTypeOnTaskExecutionManager(task);

            ActionSelectTask nextAction = new ActionSelectTask(getActivity(), task, false, true);
            nextAction.setActivityToExecute(activity);
            nextAction.setAllowShowTaskDetailsScreen(false);

            getResult().setNextAction(nextAction);
        }
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

}
