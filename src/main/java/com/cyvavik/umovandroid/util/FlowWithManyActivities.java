package com.cyvavik.umovandroid.util;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;

/**
 * Flow of a task with more than one activity on the old interface: the activities screen opens
 * with the task's activities.
 */
public class FlowWithManyActivities {

    private final Activity activity;

    public FlowWithManyActivities(Activity activity) {
        this.activity = activity;
    }

    public Intent generalFlowWithManyActivitiesTask(DataResult<ActivityTask> dataResult) {
        Intent intent = new Intent(activity, ActivityActivitiesNew.class);
        // If the activities screen is already in the task, the screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ActivityActivitiesNew reads the list under this key.
        intent.putExtra(ActivityActivitiesNew.ID_EXTRA_ACTIVITIES_LIST, dataResult);
        return intent;
    }
}
