/*
 * Chooses the screen shown after an activity task is cancelled, suspended or finalized. If the
 * task no longer exists, or the activity belongs to the side menu or to a creation location, it
 * goes to the task list. Otherwise it makes the task current again and opens its activity list,
 * through ActionExecuteTask in the old UI or ActionShowActivities in the new one. The feature
 * toggle is read once, in the constructor.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TaskService;

public class ActionFlowAfterCancelSuspendOrFinalizeActivityTask extends LinkedAction {

    private final Task currentTask;
    private final ActivityTask currentActivityTask;
    private final ActivityTypeService activityTypeService;
    private final FeatureToggle featureToggle;
    private final int showActivitiesMode;

    public ActionFlowAfterCancelSuspendOrFinalizeActivityTask(Activity activity, Task task, ActivityTask activityTask, int showActivitiesMode) {
        super(activity);
        this.currentTask = task;
        this.currentActivityTask = activityTask;
        this.activityTypeService = new ActivityTypeService(getActivity());

        this.featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
        this.showActivitiesMode = showActivitiesMode;
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void doAction() {

        final TaskService taskService = new TaskService(getActivity());

        // Existence is checked first, so mustShowTasks and the task restore run only for a task
        // still present.
        if (taskService.taskStillExists(currentTask)) {

            //Caso a atividade seja do menu lateral ou de local de criação, volta pra lista de tasks
            if (mustShowTasks()) {
                getResult().setNextAction(new ActionShowTasks(getActivity()));
            } else {
                // volta pra lista de atividades da task
                TaskExecutionManager.getInstance().setCurrentTask(currentTask);
                if (featureToggle.isOldUIVersion()) {
                    getResult().setNextAction(new ActionExecuteTask(getActivity(), ActionExecuteTask.BACK_FLOW, true));
                } else {
                    // The activity type comes from the execution manager, not from this action,
                    // and showActivitiesMode is passed on unchanged.
                    getResult().setNextAction(
                            new ActionShowActivities(
                                    getActivity(),
                                    TaskExecutionManager.getInstance().getCurrentActivityType(),
                                    showActivitiesMode,
                                    currentTask));
                }
            }
        } else {
            //Task não existe mais, volta pra lista de tasks
            getResult().setNextAction(new ActionShowTasks(getActivity()));
        }
    }

    /**
     * True when any of three conditions holds: the activity type, if found, is a side-menu
     * structural function; the activity task is a creation-location structural function; or the
     * activity task is itself a side-menu one. A missing activity type turns off only the first
     * test.
     */
    public boolean mustShowTasks() {

        final ActivityType activityType = activityTypeService.retrieveById(currentActivityTask.getActivityTypeId());

        boolean activityTypeIsSideMenu = activityType != null && activityType.isStructuralFunctionMenuLateral();

        return activityTypeIsSideMenu || currentActivityTask.isCreationLocationStructuralFunction() ||
                currentActivityTask.isSideMenu();
    }
}
