/*
 * Routes a request to create a new location. If a template activity task with the CREATION_LOCAL
 * structural function exists, it sets a placeholder task with a placeholder location as the
 * current task and chains ActionSelectActivityTask for that template. Otherwise it chains either
 * location editing or the new-task creation flow, depending on isAddNewLocationView. A
 * DowntimeConstraint is attached when the action is built.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

public class ActionCreationNewLocationByActivityTemplateOrNormalFlow extends LinkedAction {

    private final boolean isAddNewLocationView;
    private final Activity activity;
    private final ActivityTaskService activityTaskService;

    public ActionCreationNewLocationByActivityTemplateOrNormalFlow(Activity activity, boolean isAddNewLocationView) {
        super(activity);
        addConstraint(new DowntimeConstraint(getActivity()));
        this.activity = activity;
        this.isAddNewLocationView = isAddNewLocationView;
        this.activityTaskService = new ActivityTaskService(activity);
    }

    @Override
    public void doAction() {
        // A null result means no such template exists, which leads to the ordinary flow below.
        ActivityTask activityTask = activityTaskService.retrieveTemplateActivity(ActivityTaskStructuralFunctionType.CREATION_LOCAL);

        if (activityTask != null) {
            // The placeholder task is stored in the shared TaskExecutionManager before the next
            // action is chained, so it is already current when that action runs.
            TaskExecutionManager.getInstance().setCurrentTask(new TaskService(getActivity()).createFakeTaskWithFakeLocation());

            getResult().setNextAction(new ActionSelectActivityTask(getActivity(), activityTask));
        } else {
            // True sends the user to location editing; false sends them into new-task creation
            // with the create-new-location mode.
            if (isAddNewLocationView) {
                getResult().setNextAction(ActionEditLocation.createActionForCreateLocation(getActivity(), true));
            } else {
                getResult().setNextAction(new ActionActivityCreateNewTask(activity, ActionActivityCreateNewTask.CREATE_NEW_LOCATION, null, null));
            }
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
