/*
 * First step of an accelerated run of a task. It reuses the task-selection action but never shows
 * the task details screen, and in place of the usual execution flow it queues the second
 * accelerated step as the next action.
 */
package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionSelectTask;
import com.cyvavik.umovandroid.model.Task;

public class ActionExecuteAcceleratedActivity1 extends ActionSelectTask
{
    public ActionExecuteAcceleratedActivity1(Activity context, Task task, boolean deleteActionsWithTaskInvalid) {
        super(context, task, deleteActionsWithTaskInvalid, true);
    }

    @Override
    protected boolean mustShowTaskDetailsScreen()
    {
        return false;
    }

    @Override
    protected void flowExecuteTask() {
        // The value 1 is passed as the activity task index, and the step is only queued as the
        // next action rather than run here.
        ActionExecuteAcceleratedActivity2 actionExecuteAcceleratedActivity2= new ActionExecuteAcceleratedActivity2 (getActivity(), 1);

        getResult().setNextAction(actionExecuteAcceleratedActivity2);
    }

}
