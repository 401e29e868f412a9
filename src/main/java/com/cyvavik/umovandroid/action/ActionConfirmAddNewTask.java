/*
 * Decides the next step after a location is chosen for a new task. With showConfirmMessage set, it
 * opens the confirmation screen with the location and all task types and stops there. Otherwise it
 * checks the task type, start date and optional end date in that order, where the first failure
 * sets a message and ends the action. When every check passes it fills a missing start date with
 * the current time. It then either opens the activities screen, when the activities source
 * parameter equals 4, or chains ActionSendNewTaskConfirmation. System parameters are read once, in
 * the constructor.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.EnabledActivityService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskTypeService;
import com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew;
import com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew;

import java.util.ArrayList;
import java.util.Calendar;

public class ActionConfirmAddNewTask extends LinkedAction {

    private LocationQueryResult locationQueryResult;
    private boolean showConfirmMessage;
    private TaskType taskType;
    private final SystemParameters systemParameters;
    private boolean taskTypeIsMandatory;

    public ActionConfirmAddNewTask(Activity activity, LocationQueryResult locationQueryResult, boolean showConfirmMessage,
                                   TaskType taskType, boolean taskTypeIsMandatory) {

        super(activity, true);

        this.taskType = taskType;

        this.locationQueryResult = locationQueryResult;

        this.showConfirmMessage = showConfirmMessage;

        this.taskTypeIsMandatory = taskTypeIsMandatory;

        // Read once here, so doAction uses the parameters as they were when the action was built.
        systemParameters = (new SystemParametersService(activity)).getSystemParameters();
    }

    @Override
    public void doAction() {

        if (showConfirmMessage) {
            Intent intent = new Intent(getActivity(), ActivityConfirmAddNewTaskNew.class);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_LOCATION_DETAIL", locationQueryResult);
            TaskTypeService taskTypeService = new TaskTypeService(getActivity());
            // The cast requires the query result to be an ArrayList so it can be put as an extra.
            ArrayList taskTypeList = (ArrayList) taskTypeService.retrieveAll().getQueryResult();
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_TASK_TYPES", taskTypeList);
            getResult().setIntent(intent);
            // On this path none of the checks in flowWithoutConfirmationMessage run.
            return;
        }

        flowWithoutConfirmationMessage();
    }

    private void flowWithoutConfirmationMessage() {
        // Specialized flow, if there is no option to confirm task properties

        // check if TaskType is mandatory
        if (taskTypeIsMandatory && taskType == null) {
            getResult().setMessage(
                    getActivity().getString(R.string.mandatoryFieldMessage)
                            + " " + LanguageService.getValue(getActivity(), "screen.task.type"));
        } else if (locationQueryResult.getStartDate() != null && !isDateTimeValid(locationQueryResult.getStartDate().getTime())) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.error.newtask.invaliddatehour"));
        } else if (systemParameters.isShowEndDateInCreateTask() && locationQueryResult.getEndDate() != null &&
                !isEndDateTimeValid(locationQueryResult.getStartDate() != null ? locationQueryResult.getStartDate().getTime()
                        : Calendar.getInstance().getTimeInMillis(), locationQueryResult.getEndDate().getTime())) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "message.error.newtask.invaliddatehour"));
        } else {
            // This changes the shared locationQueryResult, so every screen or action below
            // receives the filled-in start date.
            if (locationQueryResult.getStartDate() == null) {
                locationQueryResult.setStartDate(Calendar.getInstance().getTime());
            }

            int activitiesSourceForNewTasks = systemParameters.getActivitiesSourceForNewTasks();

            // Only the value 4 opens the activities screen; every other value chains the send
            // action directly.
            if (activitiesSourceForNewTasks == 4) {
                Intent intent = new Intent(getActivity(), ActivityNewTaskActivitiesNew.class);
                EnabledActivityService activityTypeService =  new EnabledActivityService(getActivity());

                intent.putExtra("com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_ACTIVITIES", activityTypeService.retrieveAll());

                intent.putExtra("com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_LOCATION", locationQueryResult);
                // Under this key goes the single TaskType given to the constructor, which may be
                // null when the type is not mandatory.
                intent.putExtra("com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_TASK_TYPES", taskType);
                getResult().setIntent(intent);
            } else {
                // The send action gets the updated location and the task type, with null as its
                // third argument.
                getResult().setNextAction(new ActionSendNewTaskConfirmation(getActivity(), locationQueryResult, null, taskType));
            }
        }
    }

    /**
     * Accepts only times strictly later than two minutes before now. Example: with now at
     * 12:00:00, a start of 11:58:30 passes and 11:57:59 fails; any future time passes.
     */
    private boolean isDateTimeValid(long dateTime) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTime().getTime();
        long time115Minus = currentTime - (1000 * 60 * 2);
        // allow a small variation (2 minutes) to avoid any type of mismatch
        return dateTime > time115Minus;
    }

    /**
     * Strict comparison, so equal start and end times are rejected.
     */
    private boolean isEndDateTimeValid(long startTime, long endTime) {
        return startTime < endTime;
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
