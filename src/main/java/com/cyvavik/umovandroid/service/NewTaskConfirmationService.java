/*
 * Builds one NewTaskConfirmation from a location query result and an optional task type. It keeps
 * that object in a static field, so every instance of this service reads and replaces the same
 * object. setNewTaskConfirmationForLocationUsingActivities first calls
 * setNewTaskConfirmationForLocation, which creates a fresh object, and then writes the joined
 * activity ids into it.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.NewTaskConfirmation;
import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.model.TaskType;

import java.util.List;

public class NewTaskConfirmationService extends Service {

    /**
     * Static, so getNewTaskConfirmation on any instance returns whatever was last built or set by
     * any instance; it is null until one of the setters runs.
     */
    private static NewTaskConfirmation newTaskConfirmation;

    public NewTaskConfirmationService(Context context) {
        super(context);
    }

    public NewTaskConfirmation getNewTaskConfirmation() {
        return newTaskConfirmation;
    }

    public void setNewTaskConfirmation(NewTaskConfirmation newTaskConfirmation) {
        NewTaskConfirmationService.newTaskConfirmation = newTaskConfirmation;
    }

    public void setNewTaskConfirmationForLocation(LocationQueryResult locationQueryResult, TaskType taskType) {
        newTaskConfirmation = new NewTaskConfirmation();
        newTaskConfirmation.setLocationId(locationQueryResult.getLocationId());
        newTaskConfirmation.setStartDate(locationQueryResult.getStartDate());
        newTaskConfirmation.setEndDate(locationQueryResult.getEndDate());
        // The sync counter is taken from the shared SyncCounterAndVerbasService instance at build
        // time, not from the location result.
        newTaskConfirmation.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
        newTaskConfirmation.setObservation(locationQueryResult.getObservation());
        if (taskType != null) {
            newTaskConfirmation.setTaskTypeId(taskType.getCentralId());
        }

        // Only filters with field id 15, 16 or 17 are copied, into filter slots 1, 2 and 3 in that
        // order; other ids are ignored, and if an id repeats, the last value wins.
        for (TaskField filter : locationQueryResult.getFilters()) {
            switch (filter.getFieldId()) {
                case 15:
                    newTaskConfirmation.setFilter1(filter.getValue());
                    break;
                case 16:
                    newTaskConfirmation.setFilter2(filter.getValue());
                    break;
                case 17:
                    newTaskConfirmation.setFilter3(filter.getValue());
                    break;
            }
        }
    }

    public void setNewTaskConfirmationForLocationUsingActivities (LocationQueryResult locationQueryResult,
                                                                  List<EnabledActivity> enabledActivities,
                                                                  TaskType taskType) {
        // Must run first, because it replaces the static object that the activities list is then
        // written into.
        setNewTaskConfirmationForLocation(locationQueryResult, taskType);
        StringBuilder sb = new StringBuilder();

        if(enabledActivities != null)
        {
            // Ids are joined with '@' and no trailing separator, so ids 4, 7 and 9 give "4@7@9"; a
            // null or empty list stores an empty string.
            for (int i = 0; i < enabledActivities.size(); i++) {
                sb.append(enabledActivities.get(i).getId());

                if(i < (enabledActivities.size() - 1)){
                    sb.append('@');
                }
            }
        }

        newTaskConfirmation.setActivitiesList(sb.toString());
    }
}
