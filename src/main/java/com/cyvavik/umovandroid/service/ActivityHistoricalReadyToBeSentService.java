/*
 * Moves a finished activity historical, with its field and media historicals, into the
 * ready-to-be-sent store and removes those records again once they are sent or dropped. The main
 * path is moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes: it stamps the
 * historical with the current sync counter and finish time, saves it, copies each field and media
 * historical under the same counter, marks the activity's geo positions complete, records an info
 * historical, then checks that the copies exist. The other methods pass queries, task id remapping
 * and deletions on to the DAO or to sibling services.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ActivityHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.Calendar;
import java.util.List;

public class ActivityHistoricalReadyToBeSentService extends CrudService<ActivityHistorical>{
    /**
     * Field initializers run after super(...) returns, so getDAO() is called only once the base
     * constructor has received the DAO built in the constructor below.
     */
    private ActivityHistoricalReadyToBeSentDAO dao = (ActivityHistoricalReadyToBeSentDAO) getDAO();

    public ActivityHistoricalReadyToBeSentService(Context context) {
        super(new ActivityHistoricalReadyToBeSentDAO(context));
    }

    /**
     * Only mutates the object passed in, taking the counter from the SyncCounterAndVerbasService
     * singleton and the current time in the internal string format; the caller must save it
     * afterwards, which is why the move method calls this before create.
     */
    private void setSyncCounterAndDateAndTimeFinish(ActivityHistorical activityHistorical){
        long syncCounter = SyncCounterAndVerbasService.getInstance().getSyncCounter();

        DateFormatter dateFormatter = new DateFormatter();
        String dateAndTimeFinish = dateFormatter.convertDateAndTimeToStringInternalFormat(Calendar.getInstance().getTime());

        activityHistorical.setSyncCounter(syncCounter);
        activityHistorical.setDateAndTimeFinish(dateAndTimeFinish);
    }

    /**
     * Loads the activity's ready-to-be-sent row and sets its returned-from-field flag by flow
     * value: 8 sets true; 9 sets true only when at most one non-finalized activity is left on the
     * task (count 1 gives true, count 2 gives false); any other value sets false. The row is then
     * persisted with update.
     */
    public void changeStatusToReturnedFromFieldWhenExecutionTypeByValidationExpression(ActivityTask activityTask, Task task, ExpressionsFlow expressionsFlow){
        ActivityHistorical activityHistoricalReadyToBeSent = this.retrieveByActivityId(activityTask.getId());

        int flow = expressionsFlow.getFlow();

        switch (flow){
            case 8:
                activityHistoricalReadyToBeSent.setChangeStatusToReturnedFromField(true);
                break;

            case 9:
                TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = (TaskActivityTaskRelationshipService) this.getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
                int notFinalizedActivitiesCount = taskActivityTaskRelationshipService.getNotFinalizedActivitiesCountOnTask(task);
                activityHistoricalReadyToBeSent.setChangeStatusToReturnedFromField(notFinalizedActivitiesCount <= 1);
                break;

            default:
                activityHistoricalReadyToBeSent.setChangeStatusToReturnedFromField(false);
        }

        this.update(activityHistoricalReadyToBeSent);
    }

    /**
     * One DAO call per change, applied in list order; an empty list changes nothing.
     */
    public void changeTaskIds(List<TaskIdChange> taskIdsChanges) {
        for(TaskIdChange tic : taskIdsChanges){
            dao.replaceTaskIdWithCentralId(tic.getCurrentId(), tic.getNewId());
        }
    }

    /**
     * For each historical, deletes its ready-to-be-sent field rows and its info historicals. With
     * the flag true it also deletes the historical row itself and returns a fixed ok result; with
     * the flag false the historical rows are not deleted one by one, and the result of the DAO's
     * bulk background-historical deletion is returned instead.
     */
    protected DataResult<ActivityHistorical> deleteHistoricalsAndChildren(List<ActivityHistorical> activityHistoricals, boolean backgroundHistoricalsDeletion){
        FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService = new FieldHistoricalReadyToBeSentService(this.getContext());
        InfoHistoricalService infoHistoricalService = new InfoHistoricalService(getContext());

        for(ActivityHistorical activityHistorical : activityHistoricals){
            fieldHistoricalReadyToBeSentService.deleteByActivityHistorical(activityHistorical.getId());
            infoHistoricalService.deleteByActivityHistoricalId(activityHistorical.getId());

            if(backgroundHistoricalsDeletion){
                this.delete(activityHistorical);
            }
        }

        DataResult<ActivityHistorical> dataResult = backgroundHistoricalsDeletion ? new DataResult<>(true, null, null) : dao.deleteBackgroundHistoricals();

        return dataResult;
    }

    /**
     * Always takes the per-row deletion branch, so the result is the fixed ok result and not the
     * DAO's.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildsByActivityHistoricals(List<ActivityHistorical> activityHistoricals){
        DataResult<ActivityHistorical> dataResult;

        dataResult = deleteHistoricalsAndChildren(activityHistoricals, true);

        return dataResult;
    }

    /**
     * Clears the working-store copies for one activity: its field historicals without firing the
     * deletion listener, its media historicals while leaving media files on storage, and finally
     * the activity historical through ActivityHistoricalService.
     */
    public void deleteMovedHistoricals(ActivityHistorical activityHistorical){
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(this.getContext());
        fieldHistoricalService.deleteByActivityHistoricalWithoutTriggerDeletionListener(activityHistorical.getId());

        MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(this.getContext());
        mediaHistoricalService.deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(activityHistorical.getId());
        ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
        activityHistoricalService.delete(activityHistorical);
    }


    /**
     * Deletion by id list is done entirely by the DAO, which also builds the returned result.
     */
    public DataResult<ActivityHistorical> deleteSentHistoricals(List<Long> historicalsIds){
        DataResult<ActivityHistorical> dataResult;


        dataResult = dao.deleteSentHistoricals(historicalsIds);

        return dataResult;
    }

    /**
     * Returns true only when the checks after the copy all pass; the working copies are not
     * deleted here, deleteMovedHistoricals does that.
     */
    public boolean moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(ActivityHistorical activityHistorical){
        boolean allHistoricalsAndMediasReadyToBeSentWereSavedAndCompleteIfNotAudio = false;
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(this.getContext());
        FieldHistoricalReadyToBeSentService fieldHistoricalReadyToBeSentService = new FieldHistoricalReadyToBeSentService(this.getContext());
        MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(this.getContext());
        MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(this.getContext());
        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
        InfoHistoricalService infoHistoricalService = new InfoHistoricalService(getContext());

        //atualizo a sync counter e a data e hora fim na activity historical
        this.setSyncCounterAndDateAndTimeFinish(activityHistorical);

        //salvar o historical como ready to be sent

        this.create(activityHistorical, false);

        //salvar field historicals
        List<FieldHistorical> fieldHistoricals = fieldHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();
        // Each copied field row gets the parent's sync counter, so every row written for one
        // finish shares a single counter value.
        for (FieldHistorical fh: fieldHistoricals) {
            fh.setSyncCounter(activityHistorical.getSyncCounter());
            fieldHistoricalReadyToBeSentService.create(fh);
        }

        //salvo os medias
        List<MediaHistorical> mediaHistoricals = mediaHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();
        // Media rows get the same counter as the parent and its field rows.
        for (MediaHistorical mh: mediaHistoricals) {
            mh.setSyncCounter(activityHistorical.getSyncCounter());
            mediaHistoricalReadyToBeSentService.create(mh);
        }

        //setar as coordenadas desta atividade como "atividade completa"
        geoPositionHistoricalService.updateToActivityCompleteByIdentifier(activityHistorical.getIdentifier(), true);

        //crio um info historical para avisar que finalizou essa activity
        infoHistoricalService.createInfoHistoricalWhenFinishActivity(activityHistorical.getId());

        //faço a checagem de todos os historicals importantes, se eles estão salvos.
        boolean allActivityHistoricalsSaved = thereIsActivityHistoricalReadyToBeSent(activityHistorical.getId());
        // The field check has no empty-list shortcut, unlike the media check on the next line.
        boolean allFieldHistoricalsSaved = fieldHistoricalReadyToBeSentService.thereAreFieldHistoricalsReadyToBeSent(activityHistorical.getId());
        // With no media historicals the media check counts as passed, since there is nothing to
        // find in the ready-to-be-sent store.
        boolean allMediaHistoricalsSaved = mediaHistoricals.isEmpty() ? true : mediaHistoricalReadyToBeSentService.thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(activityHistorical.getId());

        // All three checks must hold; any one false leaves the result false.
        if(allActivityHistoricalsSaved && allFieldHistoricalsSaved && allMediaHistoricalsSaved){
            allHistoricalsAndMediasReadyToBeSentWereSavedAndCompleteIfNotAudio = true;
        }

        return allHistoricalsAndMediasReadyToBeSentWereSavedAndCompleteIfNotAudio;

    }

    /**
     * Keeps only the first row the activity-id query returns.
     */
    public ActivityHistorical retrieveByActivityId(long activityId) {
        return dao.retrieveByActivityId(activityId).getFirstElementFromQueryResult();
    }

    public DataResult<ActivityHistorical> retrieveByTaskId(long id) {
        return dao.retrieveByTaskId(id);
    }

    /**
     * Every row in this store is pending, so the whole table is the send queue.
     */
    public DataResult<ActivityHistorical> retrieveHistoricalsReadyToBeSent(){
        return dao.retrieveAll();
    }

    public boolean thereAreActivityHistoricalsToBeSent() {
        return dao.getRecordsCount() > 0;
    }

    public boolean thereAreHistoricalsReadyToBeSentByTaskId(long taskId){
        return dao.thereAreHistoricalsReadyToBeSentByTaskId(taskId);
    }

    /**
     * Rows get this flag when created in ActivityHistoricalService, set for activities whose
     * communication type is 3.
     */
    public boolean thereAreHistoricalsWaitingForMandatorySync(){
        return dao.getHistoricalsWaitingForMandatorySyncCount() > 0;
    }

    public boolean thereIsActivityHistoricalReadyToBeSent(long activityHistoricalId){
        return dao.thereIsActivityHistoricalReadyToBeSent(activityHistoricalId);
    }
}
