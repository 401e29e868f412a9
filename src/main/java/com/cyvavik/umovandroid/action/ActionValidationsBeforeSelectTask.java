/*
 * Checks whether a task may be opened and, if it may, chains to the screen that lists its
 * activities. The task is loaded with its local, then checked in a fixed order: simultaneous
 * execution, incomplete task, priority and start date/time, and finally whether a mandatory
 * side-menu activity must run first. A failed check stops the chain and puts a message on the
 * result. When the La Republica interface toggle is on, conflict messages become confirmation
 * dialogs that can still open the task. Before ActionShowActivities is chained, the task and its
 * type are registered in TaskExecutionManager, because that action is built from the manager's
 * current task.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TaskIncompleteOrExecuteTaskSimultaneousValidator;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.ActionMessageType;

import kotlin.Pair;

public class ActionValidationsBeforeSelectTask extends LinkedAction {

    private final ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
    private final TaskService taskService = new TaskService(getActivity());
    private final ActivityType activityType;
    private final int mode;
    private final long taskId;
    /**
     * Set through the setter before execution and passed on to ActionShowActivities.
     */
    private boolean mustExecuteSendWhatsAppActivityTask;

    public ActionValidationsBeforeSelectTask(Activity activity, ActivityType activityType, int mode, long taskId) {
        super(activity);
        this.activityType = activityType;
        this.mode = mode;
        this.taskId = taskId;
    }

    /**
     * Checks the task against the list shown on the activity-tasks screen, which is fetched with a
     * null argument; on failure the validator's message goes on the result and false is returned.
     */
    private boolean doPriorityAndDateTimeStartExecutionValidation(Task task) {
        ValidationResult validationResult = taskService.validateTaskBeforeExecution(task, taskService.getTasksToShowOnActivityTasks(null));
        if (validationResult.getStatus()) {
            return true;
        } else {
            getResult().setMessage(validationResult.getMessage());
            return false;
        }
    }

    /**
     * An empty first element of a pair means the check passed; the incomplete-task check runs only
     * after the simultaneous check passes. The second element is the task the message refers to.
     */
    private boolean doSimultaneousOrIncompleteTaskValidation(Task task) {
        TaskIncompleteOrExecuteTaskSimultaneousValidator validator = new TaskIncompleteOrExecuteTaskSimultaneousValidator(getActivity(), task);
        Pair<String, Task> simultaneousTaskValidationResult = validator.validateIfExecuteSimultaneousTask();
        if (simultaneousTaskValidationResult.getFirst().isEmpty()) {
            Pair<String, Task> incompleteTaskValidationResult = validator.validateIfIncompleteTask();
            if (incompleteTaskValidationResult.getFirst().isEmpty()) {
                return true;
            } else {
                setSimultaneousOrIncompleteTaskMessageConfirmation(incompleteTaskValidationResult);
            }
        } else {
            setSimultaneousOrIncompleteTaskMessageConfirmation(simultaneousTaskValidationResult);
        }
        return false;
    }

    /**
     * A non-null activityType overrides the loaded task's activity type id; with null the stored
     * id is kept.
     */
    private Task getTaskWithLocal(long taskId) {
        Task task = taskService.retrieveTaskWithLocal(taskId);
        if (activityType != null)
            task.setActivityTypeId(activityType.getId());
        return task;
    }

    /**
     * With the toggle on, the result carries a confirmation dialog; otherwise it carries only the
     * message text, with no way to continue.
     */
    private void setSimultaneousOrIncompleteTaskMessageConfirmation(Pair<String, Task> validationResult) {
        if (new FeatureToggleService(getActivity()).getFeatureToggle().isEnableLaRepublicaInterface()) {
            getResult().setMessage(getActionMessageByValidateTask(validationResult.getFirst(), validationResult.getSecond()));
        } else {
            getResult().setMessage(validationResult.getFirst());
        }
    }

    private void setTaskAndTaskTypeOnTaskExecutionManager(Task task) {
        taskService.setTaskAndTaskTypeOnTaskExecutionManager(task);
    }

    private void showActivitesTask(Task task) {
        // Must run before building ActionShowActivities, which reads TaskExecutionManager's
        // current task instead of the local task.
        setTaskAndTaskTypeOnTaskExecutionManager(task);
        ActionShowActivities actionShowActivities = new ActionShowActivities(getActivity(), activityType, mode, TaskExecutionManager.getInstance().getCurrentTask());
        actionShowActivities.setMustExecuteSendWhatsAppActivityTask(mustExecuteSendWhatsAppActivityTask);
        getResult().setNextAction(actionShowActivities);
    }

    @Override
    public void doAction() {
        Task task = getTaskWithLocal(taskId);
        if (doSimultaneousOrIncompleteTaskValidation(task)) {
            if (doPriorityAndDateTimeStartExecutionValidation(task)) {
                // A null mandatory side-menu activity task means no activity has to come first.
                BaseEntity activityTask = activityTaskService.retrieveMandatorySideMenuActivityTask();
                if (activityTask == null) {
                    showActivitesTask(task);
                } else {
                    AgentService agentService = new AgentService(getActivity());
                    // The mandatory activity is forced only while the current agent has executed
                    // no activity; afterwards the task opens normally.
                    if (agentService.currentAgentHasExecutedSomeActivity()) {
                        showActivitesTask(task);
                    } else {
                        getResult().setNextAction(new ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask(getActivity(), activityTask.getId()));
                    }
                }
            }
        }
    }

    /**
     * The dialog has an empty title. On confirm it reloads the task named in the validation
     * result, which may differ from the selected task, and shows its activities directly, without
     * the priority/start-time and mandatory side-menu checks.
     */
    public ActionMessage getActionMessageByValidateTask(String message, final Task validatedTask) {

        ActionMessage actionMessage = new ActionMessage("", message, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
            @Override
            public void onMessageDismissed(boolean confirm) {
                if (confirm) {
                    showActivitesTask(getTaskWithLocal(validatedTask.getId()));
                }
            }
        });
        return actionMessage;
    }

    public void setMustExecuteSendWhatsAppActivityTask(boolean mustExecuteSendWhatsAppActivityTask) {
        this.mustExecuteSendWhatsAppActivityTask = mustExecuteSendWhatsAppActivityTask;
    }

    /**
     * Nothing to save or undo.
     */
    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

}
