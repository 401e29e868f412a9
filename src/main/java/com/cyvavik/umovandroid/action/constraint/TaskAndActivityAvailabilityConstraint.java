/*
 * Checks that the current task and activity task are still available, but only when some activity
 * task uses automatic execution. The pair comes either from the shared TaskExecutionManager
 * singleton or from a separate manager built around the task and activity passed to the
 * constructor. On failure, the result carries the service's message and a redirection: cancel the
 * activity task when one is set, otherwise show the task list.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.content.Context;

import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.TaskService;

public class TaskAndActivityAvailabilityConstraint implements ActionConstraint
{
    private Task task;
    private ActivityTask activity;
    /**
     * True for the no-argument constructor, which reads the singleton; false when a task and
     * activity were passed in.
     */
    boolean isSingleTaskExecutionManager;
    private TaskService taskService;
    public TaskAndActivityAvailabilityConstraint(Task task, ActivityTask activity) {
        this.task = task;
        this.activity = activity;
        isSingleTaskExecutionManager = false;
    }

    public TaskAndActivityAvailabilityConstraint()
    {
        isSingleTaskExecutionManager = true;
    }

    /**
     * In the explicit mode a fresh manager is built on each call, so the given pair is never
     * written into the singleton.
     */
    private TaskExecutionManager getTaskExecutionManager(){
        TaskExecutionManager taskManager;
        if(isSingleTaskExecutionManager){
            taskManager = TaskExecutionManager.getInstance();
        }
        else{
            taskManager = new TaskExecutionManager();
            taskManager.setCurrentTask(task);
            taskManager.setCurrentActivityTask(activity);
        }
        return taskManager;
    }

    private TaskService getTaskService(Context context)
    {
        if (taskService == null)
        {
            taskService = new TaskService(context);
        }
        return taskService;
    }

    /**
     * An injected service replaces lazy creation, because getTaskService only builds one when this
     * field is null.
     */
    public void setTaskService(TaskService taskService)
    {
        this.taskService = taskService;
    }

    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
        ActionConstraintResult constraintResult;
        // A new ActivityTaskService is created on each call; when no activity task has automatic
        // execution, the availability check is skipped and the action passes.
        boolean hasActivityTaskWithAutomaticExecution = new ActivityTaskService(action.getActivity()).hasActivityTaskWithAutomaticExecution();
        if(hasActivityTaskWithAutomaticExecution)
        {

            TaskExecutionManager taskManager = getTaskExecutionManager();
            ValidationResult validateTaskIsAvaliable = getTaskService(action.getActivity())
                    .validateTaskAndActivityAreStillAvailable(taskManager.getCurrentTask(),
                            taskManager.getCurrentActivityTask());
            if(validateTaskIsAvaliable.getStatus())
            {
                return new ActionConstraintResult(true);
            }
            else
            {
                constraintResult = new ActionConstraintResult(false, validateTaskIsAvaliable.getMessage());
                // With an activity task set, the redirection cancels it, passing false to the
                // cancel action. With none set, the redirection shows the task list.
                if(taskManager.getCurrentActivityTask() != null)
                {
                    constraintResult.setRedirectionAction(new ActionCancelActivityTask(action.getActivity(), false));
                }
                else
                {
                    constraintResult.setRedirectionAction(new ActionShowTasks(action.getActivity()));
                }
            }
        }
        else
        {
            return new ActionConstraintResult(true);
        }

        return constraintResult;
    }

}
