/*
 * Keeps one working-journey record per task and day, and folds each finished activity of that task
 * into it: execution times, worked and not-worked totals, traveled distance, activity ids, a
 * negative-execution flag and schedule nonconformities. createOrUpdateWorkingJourney is the entry
 * point. A new record may first get an expected distance and time from a routing service, using
 * the last location id kept in AppRuntime. Once the relationship service reports zero executed
 * activities for the task, the task's records go to WorkingJourneyReadyToBeSentService and are
 * deleted here only if that move succeeds.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.dao.WorkingJourneyDAO;
import com.cyvavik.umovandroid.graphql.response.OptimizedDistanceAndTimeLocationResult;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.model.WorkingJourney;
import com.cyvavik.umovandroid.service.nonconformities.ControlNonconformityService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;

import com.google.gson.Gson;

import org.joda.time.LocalDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkingJourneyService extends CrudService<WorkingJourney> {

    /**
     * This is the same DAO handed to super, cast so the journey-specific queries are reachable.
     */
    private final WorkingJourneyDAO workingJourneyDAO;
    /**
     * Read once in the constructor, so toggle changes made later do not affect this instance.
     */
    private FeatureToggle featureToggle;
    private final AppRuntime appRuntime;
    private UMovUtils movUtils;
    /**
     * One instance is shared by all calls and passed explicitly into the nonconformity helpers.
     */
    private ControlNonconformityService controlNonconformityService;

    public WorkingJourneyService(Context context) {
        super(new WorkingJourneyDAO(context));
        workingJourneyDAO = (WorkingJourneyDAO) getDAO();
        FeatureToggleService featureToggleService = new FeatureToggleService(getContext());
        featureToggle = featureToggleService.getFeatureToggle();
        appRuntime = new AppRuntime(getContext());
        controlNonconformityService = new ControlNonconformityService();
    }

    /**
     * Resets the stored last-location id to 0 when the last-task time is not today, which makes
     * setOptimizedDistanceAndTime skip the routing call, since it needs an id above 0. An empty
     * timestamp leaves the id untouched.
     */
    private void clearGeocoordinateFromLocationFromLastActivityTaskExecutedIfNotToday(String dateAndTimeSinceLastTask, DateFormatter dateFormatter) {
        if(TextUtils.isEmpty(dateAndTimeSinceLastTask)){return;}

        Date dateTimeSinceLastTask = dateFormatter.parseISOFormatToDate(dateAndTimeSinceLastTask);
        if(!getuMovUtils().isToday(dateTimeSinceLastTask)){
            appRuntime.setIdFromLocationFromLastActivityTaskExecuted(0L);
        }
    }

    /**
     * byStart picks the task's scheduled date and time, otherwise its expected end. Both are
     * internal-format strings converted to a Joda LocalDateTime.
     */
    private LocalDateTime getLocalDateTimeForVerifyNonconformities(Task task, DateFormatter dateFormatter, boolean byStart) {
        if(byStart){
            return new LocalDateTime(dateFormatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime()));
        }else{
            return  new LocalDateTime(dateFormatter.convertStringInternalFormatToDateAndTime(task.getExpectedEndingDateAndTime()));
        }
    }

    /**
     * The start check uses the tolerances before and after the scheduled time, and the end check
     * uses the tolerances before and after the expected end.
     */
    private List<String> getNonconformitiesByStartOrEnd(Task task, DateFormatter dateFormatter, ControlNonconformityService controlNonconformityService, TaskType taskTypeForVerifyControlNonconformities, boolean byStart) {
        if(byStart){
            return controlNonconformityService.getNonconfirmitiesOnStart(
                            taskTypeForVerifyControlNonconformities,
                            getLocalDateTimeForVerifyNonconformities(task, dateFormatter, byStart),
                            getToleranceValue(task.getMinutesOfToleranceBeforeDateTime()),
                            getToleranceValue(task.getMinutesOfToleranceAfterDateTime())
                    );
        }else{
            return controlNonconformityService.getNonconfirmitiesOnEnd(taskTypeForVerifyControlNonconformities,
                    getLocalDateTimeForVerifyNonconformities(task, dateFormatter, byStart),
                    getToleranceValue(task.getMinutesOfToleranceBeforeEnd()),
                    getToleranceValue(task.getMinutesOfToleranceAfterEnd())
            );
        }
    }

    private int getToleranceValue(String minutesOfTolerance) {
        // An empty string counts as zero: "" gives 0 and "15" gives 15. Non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(minutesOfTolerance.isEmpty() ? "0": minutesOfTolerance);
    }

    private double getTotalTraveledDistance(long taskId, WorkingJourney workingJourney) {
        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
        // Adds the task's summed geo-position history distances to the total already on the
        // record, so 2.5 stored plus 1.0 from history gives 3.5.
        return geoPositionHistoricalService.getSumOfDistancesFromTask(taskId) + workingJourney.getTotalTraveledDistance();
    }

    /**
     * Only for a finalized task, this merges end-of-task nonconformities and reloads every journey
     * of the task. Those records are deleted locally only when the move reports success, so a
     * failed move leaves them stored.
     */
    private void moveRecordToReadyToBeSent(ActivityHistorical activityHistorical, Task task, DateFormatter dateFormatter, ControlNonconformityService controlNonconformityService, TaskType taskTypeForVerifyControlNonconformities, WorkingJourney workingJourney) {
        if(taskWasFinalized(activityHistorical.getTaskId())) {
            saveNonconformitiesWhenYouHave(task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities, workingJourney, false);
            WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(getContext());
            DataResult<WorkingJourney> dataResult = retrieveByTaskId(activityHistorical.getTaskId());
            if (workingJourneyReadyToBeSentService.moveWorkingJourneysToReadyToBeSent(dataResult.getQueryResult())) {
                deleteByTaskId(activityHistorical.getTaskId());
            }
        }
    }

    /**
     * With no task type, nothing is done. justForStart true replaces the list, or sets null when
     * it is empty. justForStart false appends a non-empty list and persists with update.
     */
    private void saveNonconformitiesWhenYouHave(Task task, DateFormatter dateFormatter, ControlNonconformityService controlNonconformityService, TaskType taskTypeForVerifyControlNonconformities, WorkingJourney workingJourney, boolean justForStart) {
        if(taskTypeForVerifyControlNonconformities != null) {
            List<String> nonconformities = getNonconformitiesByStartOrEnd(task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities, justForStart);
            if(!justForStart && !nonconformities.isEmpty()) {
                if(workingJourney.getNonconformities() == null) {workingJourney.setNonconformities(new ArrayList<>());}
                workingJourney.getNonconformities().addAll(nonconformities);
                update(workingJourney);
            }else{
                // Reached at the end with an empty result or at the start. At the end, an existing
                // non-empty list is kept: stored ["a"] plus an empty end check stays ["a"]. This
                // branch does not call update.
                if(justForStart || (workingJourney.getNonconformities() == null || workingJourney.getNonconformities().isEmpty())) {
                    workingJourney.setNonconformities(nonconformities.isEmpty() ? null : nonconformities);
                }
            }
        }
    }

    private void setOptimizedDistanceAndTime(WorkingJourney workingJourney, long idFromLocationFromLastActivityTaskExecuted, long centralIdCurrentTaskLocation, NumberFormatter numberFormatter, ActivityHistorical activityHistorical, Task task, DateFormatter dateFormatter, ControlNonconformityService controlNonconformityService, TaskType taskTypeForVerifyControlNonconformities){
        // The routing call needs the toggle on and both location ids positive; otherwise the
        // record is saved without expected values.
        if(!featureToggle.isEnableOptimizedDistanceAndTimeCaptureOnWorkingJourney() ||
                idFromLocationFromLastActivityTaskExecuted <= 0 ||
                centralIdCurrentTaskLocation <= 0){

            create(workingJourney);
            return;
        }

        // Any failure here goes to Crashlytics. A non-successful response, or a failure before the
        // save, falls back to a plain create without the expected values.
        boolean created = false;
        try{
            AgentService agentService = new AgentService(getContext());
            // Loads the token onto the agent before a fresh AgentService reads it below.
            agentService.loadJwtTokenOnAgent();

            SystemParametersService systemParametersService = new SystemParametersService(getContext());
            SystemParameters systemParameters = systemParametersService.getSystemParameters();

            HttpConnector httpConnector = new HttpConnector(getContext(), systemParameters.getTimeTimeOutConnection());
            httpConnector.setEncoding("UTF-8");
            httpConnector.addRequestProperty("Content-Type", "application/json");
            httpConnector.addRequestProperty("Accept", "application/json");

            String jwtToken = new AgentService(getContext()).getCurrentAgent().getJwtToken();
            if(!TextUtils.isEmpty(jwtToken)){
                httpConnector.addRequestProperty("Authorization", jwtToken);
            }

            String copyFrom = systemParameters.getRoutingMachineUrl();
            String originPointReference = "originPointReference: { type: \"LOCAL\", id: "+idFromLocationFromLastActivityTaskExecuted+" }," ;
            String serviceLocalsIds = "serviceLocalsIds: ["+centralIdCurrentTaskLocation+"]";
            // For location ids 12 and 34 the body is {originPointReference: { type: "LOCAL", id:
            // 12 },transportMode: "DRIVING",serviceLocalsIds: [34]}.
            String bodyToSend = "{" + originPointReference + "transportMode: \"DRIVING\"," + serviceLocalsIds + "}";
            HttpConnectorResult connectorResult = httpConnector.connect(copyFrom, bodyToSend, systemParameters.getTimeTimeOutConnection(),0, false);

            if(connectorResult.isSuccess()){
                Gson gson = new Gson();
                OptimizedDistanceAndTimeLocationResult[] optimizedDistanceAndTimeLocationResults = gson.fromJson(connectorResult.getReceivedDataAsString(), OptimizedDistanceAndTimeLocationResult[].class);
                // An empty array means no route was found. This throws into the catch, so the
                // journey is saved without the expected values.
                if(optimizedDistanceAndTimeLocationResults.length == 0){throw new Exception("N\u00e3o foi poss\u00edvel encontrar o calculo adequado.");}

                OptimizedDistanceAndTimeLocationResult optimizedDistanceAndTimeLocationResult = optimizedDistanceAndTimeLocationResults[0];
                // For example, 12345 becomes 12.345.
                double distanceInKilometers = optimizedDistanceAndTimeLocationResult.getDistance() / 1000.0; //its returning in meters and we want kilometers
                workingJourney.setExpectedTraveledDistance(distanceInKilometers);

                // For example, 90 becomes 90000 and is then formatted as a time string.
                long durationMilliseconds = optimizedDistanceAndTimeLocationResult.getDuration() * 1000L; //its returning in seconds and we want milliseconds
                workingJourney.setExpectedTaskTime(numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(durationMilliseconds));

                create(workingJourney);
                created = true;
                // Only this path moves the record here; the caller then runs the same finalized
                // check again after this method returns.
                moveRecordToReadyToBeSent(activityHistorical, task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities, workingJourney);
            }else{
                create(workingJourney);
                created = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            if(!created){
                create(workingJourney);
            }
        }
    }

    private boolean taskWasFinalized(long taskId) {
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getContext());
        // A task counts as finalized when the relationship service reports zero for
        // getExecutedActivitiesCountOnTask.
        return taskActivityTaskRelationshipService.getExecutedActivitiesCountOnTask(taskId) == 0;
    }

    /**
     * Only journeys flagged as coming from a duplicated task without a central id are considered.
     * Each server change whose current id equals such a journey's task id rewrites that id in
     * storage, once per matching journey. The in-memory list is not changed.
     */
    public void changeTaskIds(List<TaskIdChange> taskIdsChangedOnServer) {
        List<WorkingJourney> listOfTasksWithDuplicatedIdsSentToBackEndWithoutChange = workingJourneyDAO.retrieveDuplicatedTaskWithoutCentralIdYet().getQueryResult();
        if(listOfTasksWithDuplicatedIdsSentToBackEndWithoutChange.size() > 0) {
            for (TaskIdChange taskIdChange : taskIdsChangedOnServer) {
                for (WorkingJourney workingJourney : listOfTasksWithDuplicatedIdsSentToBackEndWithoutChange) {
                    if (workingJourney.getTaskId() == taskIdChange.getCurrentId()) {
                        workingJourneyDAO.updateTaskId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
                    }
                }
            }
        }
    }

    public void createOrUpdateWorkingJourney(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical) {
        // Returns without doing anything unless working journeys are enabled and the activity task
        // has journey control.
        if(!featureToggle.isEnableWorkingJourney() || !activityTask.isWorkingJourneyJourneyControl()){ return; }

        AgentService agentService = new AgentService(getContext());
        NumberFormatter numberFormatter = new NumberFormatter();
        DateFormatter dateFormatter = new DateFormatter();
        TaskTypeService taskTypeService = new TaskTypeService(getContext());
        // A task type id of 0 or less gives a null type, which turns off every nonconformity step
        // below.
        TaskType taskTypeForVerifyControlNonconformities = task.getTaskTypeId() > 0 ? taskTypeService.retrieveById(task.getTaskTypeId()) : null;
        Date currentLocalDate = now();

        String dateAndTimeSinceLastTask = appRuntime.getDateAndTimeSinceLastTask();
        // Must run before the last-location id is read when setOptimizedDistanceAndTime is called.
        clearGeocoordinateFromLocationFromLastActivityTaskExecutedIfNotToday(dateAndTimeSinceLastTask, dateFormatter);

        // Uses the same date format and flags as setDate below, so a record created today is found
        // again by later activities of the same task.
        WorkingJourney workingJourney = getWorkingJourneyByTaskIdAndCurrentDate(activityHistorical.getTaskId(), dateFormatter.convertDateToStringDBFormat(currentLocalDate, true, false));

        if(workingJourney == null){
            workingJourney = new WorkingJourney();

            // Start nonconformities are set on the new record before its first save.
            saveNonconformitiesWhenYouHave(task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities, workingJourney, true);

            workingJourney.setFromDuplicatedTaskWithoutCentralIdYet(task.isUsingInternalId());
            workingJourney.setAgentId(agentService.getCurrentAgent().getCentralId());
            workingJourney.setTaskId(activityHistorical.getTaskId());
            workingJourney.setClientId(agentService.getCurrentAgent().getCentralClientId());
            workingJourney.setDate(dateFormatter.convertDateToStringDBFormat(currentLocalDate, true, false));
            workingJourney.setDateHourFirstExecution(dateFormatter.parseDateToDateTimeISOFormat(dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeStart())));
            workingJourney.setDateHourLastExecution(dateFormatter.parseDateToDateTimeISOFormat(dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeFinish())));
            // Order matters here. The task total reads the first-execution time set just above,
            // and the not-worked total reads the task and worked totals set before it.
            workingJourney.setTotalTaskTime(getTotalTaskTime(workingJourney, activityHistorical, dateFormatter, numberFormatter));
            workingJourney.setTotalWorkedTime(getTotalWorkedTime(activityTask, workingJourney, activityHistorical, dateFormatter, numberFormatter));
            workingJourney.setTotalNotWorkedTime(getTotalNotWorkedTime(workingJourney, numberFormatter));
            // Idle time since the previous task is computed only when the day's record is created.
            workingJourney.setTotalTimeWithoutExecution(getTotalTimeSinceLastTask(activityTask, dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeStart()), dateAndTimeSinceLastTask, dateFormatter, numberFormatter));
            workingJourney.setTotalTraveledDistance(getTotalTraveledDistance(activityHistorical.getTaskId(), workingJourney));
            workingJourney.setNegativeExecution(activityTask.isNegativeExecution() ? "1" : "0");
            if(activityTask.isConsiderWorkingJourney()){
                workingJourney.setTotalExecutedActivities(1);
            }

            List<Long> listOfActivitiesIds = new ArrayList<>(1);
            listOfActivitiesIds.add(activityHistorical.getActivityId());

            workingJourney.setActivitiesIds(listOfActivitiesIds);

            if(!TextUtils.isEmpty(task.getLocation().getGeoCoordinate())){
                workingJourney.setLocationCoordinate(task.getLocation().getGeoCoordinate());
            }

            // This call also performs the first save of the new record.
            setOptimizedDistanceAndTime(workingJourney, appRuntime.getIdFromLocationFromLastActivityTaskExecuted(),  task.getLocation().getCentralId(), numberFormatter, activityHistorical, task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities);
        }else {
            workingJourney.setFromDuplicatedTaskWithoutCentralIdYet(task.isUsingInternalId());
            workingJourney.setDateHourLastExecution(dateFormatter.parseDateToDateTimeISOFormat(dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeFinish())));
            workingJourney.setTotalTaskTime(getTotalTaskTime(workingJourney, activityHistorical, dateFormatter, numberFormatter));
            workingJourney.setTotalWorkedTime(getTotalWorkedTime(activityTask, workingJourney, activityHistorical, dateFormatter, numberFormatter));
            workingJourney.setTotalNotWorkedTime(getTotalNotWorkedTime(workingJourney, numberFormatter));
            workingJourney.setTotalTraveledDistance(getTotalTraveledDistance(activityHistorical.getTaskId(), workingJourney));

            // The negative flag is sticky: once it is "1" on a record, later activities cannot
            // reset it to "0".
            if(workingJourney.getNegativeExecution().equals("0")) {
                workingJourney.setNegativeExecution(activityTask.isNegativeExecution() ? "1" : "0");
            }

            if(activityTask.isConsiderWorkingJourney()){
                // Only activities marked isConsiderWorkingJourney raise the executed count and the
                // worked time.
                workingJourney.setTotalExecutedActivities(workingJourney.getTotalExecutedActivities() + 1);
            }

            // Ids are appended without a duplicate check.
            workingJourney.getActivitiesIds().add(activityHistorical.getActivityId());

            if(!TextUtils.isEmpty(task.getLocation().getGeoCoordinate())){
                workingJourney.setLocationCoordinate(task.getLocation().getGeoCoordinate());
            }

            update(workingJourney);
            moveRecordToReadyToBeSent(activityHistorical, task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities, workingJourney);
        }

        // Runs for both new and existing records, including after moveRecordToReadyToBeSent has
        // already run above.
        if(taskWasFinalized(activityHistorical.getTaskId())) {
            saveNonconformitiesWhenYouHave(task, dateFormatter, controlNonconformityService, taskTypeForVerifyControlNonconformities, workingJourney, false);
            WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(getContext());
            DataResult<WorkingJourney> dataResult = retrieveByTaskId(activityHistorical.getTaskId());
            if (workingJourneyReadyToBeSentService.moveWorkingJourneysToReadyToBeSent(dataResult.getQueryResult())) {
                deleteByTaskId(activityHistorical.getTaskId());
            }
        }
    }

    public DataResult<WorkingJourney> deleteByTaskId(long taskId) {
        return workingJourneyDAO.deleteByTaskId(taskId);
    }

    public String getTotalNotWorkedTime(WorkingJourney workingJourney, NumberFormatter numberFormatter) {
        long totalTaskTime = numberFormatter.getMillisecondsFromHoursMinutesAndSeconds(workingJourney.getTotalTaskTime());
        long totalWorkedTime = numberFormatter.getMillisecondsFromHoursMinutesAndSeconds(workingJourney.getTotalWorkedTime());
        // Task time minus worked time: 01:30:00 minus 01:00:00 gives 00:30:00.
        long diff = totalTaskTime - totalWorkedTime;
        return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(diff);
    }

    public String getTotalTaskTime(WorkingJourney workingJourney, ActivityHistorical activityHistorical, DateFormatter dateFormatter, NumberFormatter numberFormatter) {
        // Measures from the record's first execution to this activity's finish, so a first
        // execution at 08:00 and a finish at 10:15 gives 02:15:00.
        Date dateStart = dateFormatter.parseISOFormatToDate(workingJourney.getDateHourFirstExecution());
        long start = dateStart.getTime();
        Date dateFinish = dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeFinish());
        long end = dateFinish.getTime();
        return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(end - start);
    }

    public String getTotalTimeSinceLastTask(ActivityTask activityTask, Date currentDateAndTime, String dateAndTimeSinceLastTask, DateFormatter dateFormatter, NumberFormatter numberFormatter) {
        // Returns "00:00:00" with no previous timestamp, or for an activity that can suspend
        // execution.
        if(TextUtils.isEmpty(dateAndTimeSinceLastTask) || activityTask.canSuspendExecution()){return "00:00:00";}

        Date dateTimeSinceLastTask = dateFormatter.parseISOFormatToDate(dateAndTimeSinceLastTask);
        // A previous timestamp from another day also counts as no idle time.
        if(!isDateInToday(dateTimeSinceLastTask)){return "00:00:00";}

        String totalTimeSinceLastActivityTask = numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(currentDateAndTime.getTime() - dateTimeSinceLastTask.getTime());
        // A negative span (the start falls before the last-task time) formats with "-" and is
        // replaced by zero. A last task at 09:00 and a start at 09:20 give 00:20:00.
        if(TextUtils.isEmpty(totalTimeSinceLastActivityTask) || totalTimeSinceLastActivityTask.contains("-")){return "00:00:00";}

        return totalTimeSinceLastActivityTask;
    }

    public String getTotalWorkedTime(ActivityTask activityTask, WorkingJourney workingJourney, ActivityHistorical activityHistorical, DateFormatter dateFormatter, NumberFormatter numberFormatter) {
        // Adds this activity's duration to the stored worked time, so 00:40:00 plus a 10:00–10:15
        // activity gives 00:55:00. Other activities leave the total unchanged.
        if (activityTask.isConsiderWorkingJourney()) {
            long startCurrent = dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeStart()).getTime();
            long endCurrent = dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeFinish()).getTime();
            long sumWorked = (endCurrent - startCurrent) + numberFormatter.getMillisecondsFromHoursMinutesAndSeconds(workingJourney.getTotalWorkedTime());

            return numberFormatter.convertMillisecondsToHoursMinutesAndSeconds(sumWorked);
        } else {
            return workingJourney.getTotalWorkedTime();
        }
    }

    public WorkingJourney getWorkingJourneyByTaskIdAndCurrentDate(long taskId, String dataBaseDateFormat) {
        return workingJourneyDAO.getWorkingJourneyByTaskIdAndCurrentDate(taskId, dataBaseDateFormat);
    }

    public UMovUtils getuMovUtils() {
        // Created lazily on first use and reused afterwards.
        if(movUtils == null){
            movUtils =  new UMovUtils(getContext());
        }
        return movUtils;
    }

    public boolean isDateInToday(Date date) {
        return getuMovUtils().isToday(date);
    }

    public void moveWorkingJourneysToReadyToBeSentNotInTaskIdsList(List<Long> tasksIds){
        // Returns early when there are no stored journeys, or when the task query returns no tasks
        // outside the given ids.
        if(workingJourneyDAO.getRecordsCount() <= 0){return;}

        TaskService taskService = new TaskService(getContext());
        List<Task> tasksNotInList = taskService.retrieveTasksNotInListSentBySyncButKeepDuplicatedTasks(tasksIds).getQueryResult();
        if(tasksNotInList.size() <= 0){return;}

        WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(getContext());
        List<WorkingJourney> queryResult = new ArrayList<>();
        for(Task task : tasksNotInList){
            List<WorkingJourney> workingJourneysByTaskId = retrieveByTaskId(task.getId()).getQueryResult();
            if(workingJourneysByTaskId.size() > 0){
                queryResult.addAll(workingJourneysByTaskId);
            }
        }

        if(queryResult.size() > 0) {
            // All collected journeys go in one move. The per-task deletes happen only if the whole
            // move reports success, and a task with several records is deleted once per record.
            if (workingJourneyReadyToBeSentService.moveWorkingJourneysToReadyToBeSent(queryResult)) {
                for (WorkingJourney workingJourney : queryResult) {
                    deleteByTaskId(workingJourney.getTaskId());
                }
            }
        }
    }

    public Date now() {
        // Returns the device's current local date and time, which sets the day of the record that
        // is looked up or created.
        Calendar now = Calendar.getInstance(); // gets a current date and time
        return now.getTime();
    }

    public DataResult<WorkingJourney> retrieveByTaskId(long taskId) {
        return workingJourneyDAO.retrieveByTaskId(taskId);
    }

}
