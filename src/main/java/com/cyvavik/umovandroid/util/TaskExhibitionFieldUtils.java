/*
 * Resolves the expression for one exhibition line in up to three steps: a given activity type is
 * used directly, otherwise the one activity type shared by all the tasks is looked up, otherwise
 * the system parameters supply it. Two getField overloads turn the type's number into the matching
 * getter on each source.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.type.TaskExhibitionFieldType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses the expression that fills one of the four exhibition lines of a task (taskExhibitionField1
 * to 4, by the type's number): the activity type's when the tasks are shown for one activity type,
 * or when all the tasks are of the same known activity type; otherwise the system parameters'.
 */
public class TaskExhibitionFieldUtils {

    /**
     * Numbers 1 to 3 pick their own field; the default serves 4, the only other number the enum
     * defines.
     */
    private static String getField(ActivityType activityType, TaskExhibitionFieldType type) {
        switch (type.getNumber()) {
            case 1:
                return activityType.getTaskExhibitionField1();
            case 2:
                return activityType.getTaskExhibitionField2();
            case 3:
                return activityType.getTaskExhibitionField3();
            default:
                return activityType.getTaskExhibitionField4();
        }
    }

    private static String getField(SystemParameters systemParameters, TaskExhibitionFieldType type) {
        switch (type.getNumber()) {
            case 1:
                return systemParameters.getTaskExhibitionField1();
            case 2:
                return systemParameters.getTaskExhibitionField2();
            case 3:
                return systemParameters.getTaskExhibitionField3();
            default:
                return systemParameters.getTaskExhibitionField4();
        }
    }

    /**
     * Null or empty tasks give null, as do tasks with two or more distinct ids; for example, ids
     * 7, 7, 9 form the set {7, 9} of size 2.
     */
    private static ActivityType getSingleActivityType(Context context, List<Task> tasks) {
        if (tasks == null) {
            return null;
        }
        Set<Long> activityTypeIds = new HashSet<Long>();
        for (Task task : tasks) {
            activityTypeIds.add(task.getActivityTypeId());
        }
        if (activityTypeIds.size() != 1) {
            return null;
        }
        long activityTypeId = activityTypeIds.iterator().next();
        // An id of 0 or less is not looked up and gives null, so the system parameters are used.
        return activityTypeId > 0 ? new ActivityTypeService(context).retrieveById(activityTypeId) : null;
    }

    public static String getTaskExhibitionField(Context context, ActivityType activityType, SystemParameters systemParameters,
                                                List<Task> tasks, TaskExhibitionFieldType type) {
        // A given activity type skips the task scan entirely.
        ActivityType exhibitionActivityType = activityType != null ? activityType : getSingleActivityType(context, tasks);
        // A null returned by the lookup also falls through to the system parameters.
        if (exhibitionActivityType != null) {
            return getField(exhibitionActivityType, type);
        }
        return getField(systemParameters, type);
    }
}
