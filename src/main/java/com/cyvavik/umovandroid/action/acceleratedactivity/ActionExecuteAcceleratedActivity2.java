/*
 * Second accelerated step. From the activity tasks queried by the task-execution base action, it
 * picks the one whose id equals the current task's accelerated activity task id. It hands that
 * activity, together with the whole queried list, to the third step as a proxy action. The
 * one-activity flow and the many-activities flow both run the same search.
 */
package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionExecuteTask;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

public class ActionExecuteAcceleratedActivity2 extends ActionExecuteTask
{
    public ActionExecuteAcceleratedActivity2(Activity context, int indexActalActivityTask ) {
        super(context, indexActalActivityTask, true);
    }

    @Override
    protected void forwardFlowWithOnlyOneActivityTask(List<ActivityTask> queryResult) {

        ActivityTask activityToExecute=null;
        for (ActivityTask activityTaskSection : queryResult) {
            // The current task is read from the shared TaskExecutionManager singleton on each
            // pass, and the first matching entry wins.
            if(activityTaskSection.getId()== TaskExecutionManager.getInstance().getCurrentTask().getAcceleratedActivityTaskId()){
                activityToExecute= activityTaskSection;
                break;
            }
        }
        // If no entry matches, no proxy action is started at all.
        if(activityToExecute!=null){
            ActionExecuteAcceleratedActivity3 actionExecuteAcceleratedActivity3= new ActionExecuteAcceleratedActivity3(getActivity(), activityToExecute, new DataResult<>(queryResult));
            executeProxyAction(actionExecuteAcceleratedActivity3);
        }
    }

    @Override
    protected void generalFlowWithManyActivitiesTask(DataResult<ActivityTask> result) {
        // Many activities take the same path as one, so the stored accelerated id picks the
        // activity instead of a choice from the list.
        forwardFlowWithOnlyOneActivityTask(result.getQueryResult());
    }

}
