package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionSelectActivityTask;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.util.FlowWithManyActivities;

/**
 * Third step of the accelerated flow: selects the task's accelerated activity. When it may not be
 * executed, the reason is shown and the agent gets the task's activities to choose from instead.
 */
public class ActionExecuteAcceleratedActivity3 extends ActionSelectActivityTask
{
    private final DataResult<ActivityTask> activitiesTask;

    public ActionExecuteAcceleratedActivity3(Activity context, ActivityTask activityTask, DataResult<ActivityTask> activitiesTask) {
        super(context, activityTask);
        this.activitiesTask = activitiesTask;
    }

    /**
     * Instead of a plain rollback, the message is shown. Once it closes, the choice screen for the
     * task's activities opens.
     */
    @Override
    protected void acceleratedActivityRollBack(String message) {
        showMessage(message, new Runnable() {
            @Override
            public void run() {
                // The activity list passed in at construction feeds the choice screen, so the
                // agent can pick another activity.
                getResult().setIntent(new FlowWithManyActivities(getActivity()).generalFlowWithManyActivitiesTask(activitiesTask));
            }
        }, false);
    }

}
