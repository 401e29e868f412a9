/*
 * Keeps the working activity historicals of task execution. A historical is created when an
 * activity starts, with its start time, an identifier taken from the current milliseconds and
 * flags copied from the activity; later it is updated to block editing, drop completed sections or
 * mark returned-from-field. Deletion always walks the same children (field, media, geo position
 * and info historicals), optionally inside one database transaction. checkHistoricalsIntegrity
 * runs over every stored historical and removes those whose task is gone or no longer links the
 * activity among its non-finalized ones. Most collaborating services come from the service
 * provider.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ActivityHistoricalDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActivityHistoricalService extends CrudService<ActivityHistorical>{
    private ActivityHistoricalDAO dao = (ActivityHistoricalDAO) getDAO();


    public ActivityHistoricalService(Context context) {
        super(new ActivityHistoricalDAO(context));
    }

    /**
     * Communication type 3 sets the flag; every other value clears it.
     */
    private void setWaitingForMandatorySync(ActivityTask activityTask, ActivityHistorical activityHistorical){
        if(activityTask.getCommunicationType() == 3){
            activityHistorical.setWaitingForMandatorySync(true);
        } else {
            activityHistorical.setWaitingForMandatorySync(false);
        }
    }

    /**
     * Returns true when the activity id is not among the task's non-finalized related activities,
     * so an empty list, or an activity already finalized, counts as unrelated.
     */
    private boolean taskDoesNotHasRelationshipWithActivity(Task task, long activityTaskId) {
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = (TaskActivityTaskRelationshipService) this.getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
        List<Long> ativitiesIdsRelatedToTask = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

        for (long element : ativitiesIdsRelatedToTask){
            if (element == activityTaskId){
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is saved before the manager receives the object, so the manager's current
     * historical matches the stored row.
     */
    public void blockExecutationFromActivityHistorical(ActivityHistorical activityHistorical, TaskExecutionManager taskExecutionManager) {
        activityHistorical.setBlockActivityTaskExecutionEdit(true);
        this.update(activityHistorical);
        taskExecutionManager.setCurrentActivityHistorical(activityHistorical);
    }

    public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
        for(TaskIdChange tic : taskIdChanges){
            dao.replaceTaskIdWithCentralId(tic.getCurrentId(), tic.getNewId());
        }
    }

    /**
     * For each historical, looks up its task by id and skips it when the lookup fails. A missing
     * task or an unrelated activity leads to full deletion, which also clears incomplete-activity
     * state and the task's begin-execution historical; otherwise field historicals are checked
     * against the task and pending items are cleared.
     */
    public void checkHistoricalsIntegrity() {
       List<ActivityHistorical> activityHistoricalsList = this.retrieveAll().getQueryResult();
       for (ActivityHistorical activityHistorical: activityHistoricalsList){

           TaskService taskService = (TaskService) this.getServiceProvider().getService(TaskService.class);
           Task task = new Task();
           task.setId(activityHistorical.getTaskId());

           DataResult<Task> result = taskService.retrieve(task);
           if (result.isOk()){
               // The short-circuit keeps get(0) from running on an empty result.
               if (result.getQueryResult().isEmpty() || taskDoesNotHasRelationshipWithActivity(result.getQueryResult().get(0), activityHistorical.getActivityId())){
                   deleteActivityHistoricalAndChildren(activityHistorical);
               }
               else{
                   FieldHistoricalService fieldHistoricalService = (FieldHistoricalService)this.getServiceProvider().getService(FieldHistoricalService.class);
                   fieldHistoricalService.checkFieldHistoricalsIntegrity(activityHistorical, result.getQueryResult().get(0));

                   ItemService itemService = (ItemService) this.getServiceProvider().getService(ItemService.class);
                   // This call takes no arguments, so it runs once for every historical that
                   // survives the check.
                   itemService.clearPendingItemAsIncompleteIfRelationshipDoesNotAlreadyExists();
               }
           }
       }
    }

    public int countHistoricalsByTaskId(long id) {
        return dao.countHistoricalsByTaskId(id);
    }

    /**
     * Defaults to a foreground execution.
     */
    public DataResult<ActivityHistorical> createHistorical(Task task, ActivityTask activityTask) {
        return createHistorical(task, activityTask, false);
    }

    /**
     * Deletes without a transaction, then clears the execution state's incomplete-activity data
     * and the begin-execution historical of the historical's task.
     */
    public void deleteActivityHistoricalAndChildren(ActivityHistorical activityHistorical){
        List<ActivityHistorical> activityHistoricalList = new ArrayList<>();
        activityHistoricalList.add(activityHistorical);
        this.deleteHistoricalsAndChildren(activityHistoricalList, false);
        ExecutionStateService executionStateService = new ExecutionStateService(getContext());
        executionStateService.clearIncompleteActivityInformation();

        TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
        taskExecutionHistoricalService.deleteBeginExecutionHistoricalByTaskId(activityHistorical.getTaskId());
    }

    /**
     * Per historical, deletes the row, then its field, media, geo position and info children in
     * that order. With useTransaction, the finally block ends the transaction on both paths, and
     * success is marked only after the whole loop finishes. Any exception yields a not-ok result;
     * without a transaction, deletions done before the failure are not undone here.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildren(List<ActivityHistorical> activityHistoricals, boolean useTransaction){
        DataResult<ActivityHistorical> dataResult;
        FieldHistoricalService fieldHistoricalService = (FieldHistoricalService) this.getServiceProvider().getService(FieldHistoricalService.class);
        MediaHistoricalService mediaHistoricalService = (MediaHistoricalService) this.getServiceProvider().getService(MediaHistoricalService.class);
        GeoPositionHistoricalService geoPositionHistoricalService = (GeoPositionHistoricalService) this.getServiceProvider().getService(GeoPositionHistoricalService.class);
        InfoHistoricalService infoHistoricalService = (InfoHistoricalService) this.getServiceProvider().getService(InfoHistoricalService.class);
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());
        try {
            if(useTransaction){
                dataBaseManager.beginDatabaseTransaction();
            }

            for(ActivityHistorical activityHistorical : activityHistoricals){
                this.delete(activityHistorical);
                fieldHistoricalService.deleteByActivityHistorical(activityHistorical.getId());
                mediaHistoricalService.deleteByActivityHistorical(activityHistorical);
                geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(activityHistorical);
                infoHistoricalService.deleteByActivityHistoricalId(activityHistorical.getId());
            }

            if(useTransaction){
                dataBaseManager.setTransactionSuccessful();
            }

            // Success carries an empty message and no list.
            dataResult = new DataResult<>(true, "", null);
        }catch (Exception ex){
            dataResult = new DataResult<>(false, "", null);
        }finally {
            if(useTransaction){
                dataBaseManager.endDataBaseTransaction();
            }

        }

        return dataResult;
    }

    /**
     * Matches by activity id across all tasks and deletes inside a transaction; the returned
     * result is that of the deletion, not of the query.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildrenByActivity(ActivityTask activityTask){
        DataResult<ActivityHistorical> dataResult;

        dataResult = dao.retrieveByActivityId(activityTask.getId());
        dataResult = this.deleteHistoricalsAndChildren(dataResult.getQueryResult(), true);

        return dataResult;
    }

    /**
     * Leaves the transaction choice to the caller.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildrenByTask(Task task, boolean useTransaction){
        DataResult<ActivityHistorical> dataResult;

        dataResult = dao.retrieveByTask(task.getId());
        dataResult = this.deleteHistoricalsAndChildren(dataResult.getQueryResult(), useTransaction);

        return dataResult;
    }

    /**
     * Deletes the task's historicals whose activity is not a non-finalized related one: related
     * ids [10, 12] with historicals for 10, 11 and 12 delete only the one for 11.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildrenOfActivitiesNotRelated(Task task) {
        DataResult<ActivityHistorical> dataResult;

        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = (TaskActivityTaskRelationshipService) this.getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
        List<Long> ativitiesIdsRelatedToTask = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

        dataResult = dao.retrieveByTaskIdAndActivityIdNotIn(task.getId(), ativitiesIdsRelatedToTask);
        dataResult = this.deleteHistoricalsAndChildren(dataResult.getQueryResult(), true);

        return dataResult;
    }

    /**
     * Stops at the first blocked historical for the task and activity pair; no rows gives false.
     */
    public boolean isExistsActivityHistoricalBlocked(long taskId, long activityId) {
        DataResult<ActivityHistorical> dataResultActivityHistoricals = retrieveByTaskAndActivityTask(taskId, activityId);
        for (ActivityHistorical activityHistorical : dataResultActivityHistoricals.getQueryResult()) {
            if (activityHistorical.isBlockActivityTaskExecutionEdit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on the manager's current historical, removing the section id and the item groups of
     * that section, then saves it.
     */
    public void removeCompletedSectionFromActivityHistorical(Section section, TaskExecutionManager taskExecutionManager) {
        ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
        activityHistorical.removeCompletedSectionId(section.getId());
        activityHistorical.removeCompletedItemGroups(section.getId());
        this.update(activityHistorical);


    }

    public DataResult<ActivityHistorical> retrieveByTask(long taskId) {
        return dao.retrieveByTask(taskId);
    }

    public DataResult<ActivityHistorical> retrieveByTaskAndActivityTask(long taskId, long activityTaskId) {
        return dao.retrieveByTaskAndActivityTask(taskId, activityTaskId);
    }

    /**
     * Only ever sets the flag to true and saves; a false decision leaves the stored value as it
     * was.
     */
    public void setChangeStatusToReturnedFromFieldIfNeeded(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical) {
        if(shouldChangeStatusToReturnedFromFieldWhenFinalizeActivity(task, activityTask)){
            activityHistorical.setChangeStatusToReturnedFromField(true);
            this.update(activityHistorical);
        }
    }

    /**
     * Execution type 1 always gives true; type 2 gives true only when at most one non-finalized
     * activity remains on the task (1 gives true, 2 gives false); any other type gives false.
     */
    public boolean shouldChangeStatusToReturnedFromFieldWhenFinalizeActivity(Task task, ActivityTask activityTask){
        if(activityTask.getExecutionType() == 1){
            return true;


        } else if(activityTask.getExecutionType() == 2){
            TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = (TaskActivityTaskRelationshipService) this.getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
            int notFinalizedActivitiesCount = taskActivityTaskRelationshipService.getNotFinalizedActivitiesCountOnTask(task);
            return notFinalizedActivitiesCount <= 1;
        }

        return false;
    }

    public boolean thereAreActivityHistoricals() {
        return dao.getRecordsCount() > 0;
    }

    public boolean thereAreIncompletedHistoricals(Task task){
        return dao.thereAreIncompletedHistoricals(task);
    }

    @Override
    public DataResult<ActivityHistorical> update(ActivityHistorical activityHistorical) {
        // Goes straight to the DAO instead of the base class update.
        return dao.update(activityHistorical);
    }

    /**
     * Builds the historical from the task and activity. On success the result is replaced by one
     * wrapping this very instance, so the caller gets the object that was created; on failure the
     * create result is returned as is.
     */
    public DataResult<ActivityHistorical> createHistorical(Task task, ActivityTask activityTask, boolean isOnBackgrondExecution) {
        ActivityHistorical activityHistorical = new ActivityHistorical();
        activityHistorical.setTaskId(task.getId());
        activityHistorical.setTaskUsingInternalId(task.isUsingInternalId());
        DateFormatter dateFormatter = new DateFormatter();
        String dateAndTimeStart = dateFormatter.convertDateAndTimeToStringInternalFormat(Calendar.getInstance().getTime());
        activityHistorical.setDateAndTimeStart(dateAndTimeStart);
        activityHistorical.setActivityId(activityTask.getId());
        // This identifier is what the ready-to-be-sent service later uses to mark the activity's
        // geo positions complete.
        activityHistorical.setIdentifier(String.valueOf(System.currentTimeMillis()));
        activityHistorical.setActivityTaskDescription(activityTask.getDescription());
        activityHistorical.setActivityTaskAlternativeId(activityTask.getAlternativeId());
        activityHistorical.setLocationDescription(task.getLocationDescription());
        activityHistorical.setBackgroundExecution(isOnBackgrondExecution);
        activityHistorical.setHasAudioByActivityTask(activityTask.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit());
        setWaitingForMandatorySync(activityTask, activityHistorical);
        DataResult<ActivityHistorical> dataResult = this.create(activityHistorical);
        if (dataResult.isOk())
            dataResult = new DataResult<>(true, "", Arrays.asList(activityHistorical));
        return dataResult;
    }
}
