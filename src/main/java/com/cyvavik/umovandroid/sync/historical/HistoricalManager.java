/*
 * Assembles the outgoing sync letter from local historical data, and later removes or marks what
 * was sent. generateData, generateBasicDataForBackgroundSyncOnlyReceiveData and
 * generateConferenceData each start a fresh builder and hand that same builder to a chain of
 * generators. The generators report the ids they wrote, and the manager stores those ids in its
 * fields. clearHistoricalData and clearHistoricalsForBackgroundSyncOnlyReceiveData pass the stored
 * ids to the services, so they must run after the matching generate method on the same instance.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ConfirmReadMessageService;
import com.cyvavik.umovandroid.service.DuplicatedTaskHistoricalService;
import com.cyvavik.umovandroid.service.FieldHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.InfoHistoricalService;
import com.cyvavik.umovandroid.service.LocationDataHistoricalService;
import com.cyvavik.umovandroid.service.LocationQueryForNewTaskService;
import com.cyvavik.umovandroid.service.MessageHistoricalService;
import com.cyvavik.umovandroid.service.NewTaskConfirmationService;
import com.cyvavik.umovandroid.service.TaskConferenceService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalReadyToBeSentService;

import java.util.List;

public class HistoricalManager {

    private Context context;

    /**
     * Ids captured during the last generate call; each list stays null until the generator that
     * fills it has run on this instance.
     */
    private List<Long> activityHistoricalIds;
    private List<Long> fieldHistoricalIds;
    private List<Long> taskExecutionHistoricalIds;
    private List<Long> duplicatedTaskHistoricalIds;
    private List<Long> locationDataHistoricalIds;
    private List<Long> infoHistoricalIds;
    private List<Long> confirmReadMessageIds;

    private List<Long> messageHistoricalIds;

    public HistoricalManager(Context context) {
        this.context = context;
    }

    /**
     * Used by both the full letter and the receive-only letter, so either one fills
     * infoHistoricalIds.
     */
    private void generateInfoHistoricalData(StringBuilder letterHC) {
        InfoHistoricalSync historicalDataGenerator = new InfoHistoricalSync(letterHC, context);
        historicalDataGenerator.generateEntityData();
        infoHistoricalIds = historicalDataGenerator.getInfoHistoricalsIdsToBeDeletedAfterSent();
    }

    private void generatePDAActivitiesTaskData(StringBuilder letterHC) {
        PDAActivitiesTaskSync pda = new PDAActivitiesTaskSync(letterHC, context);
        pda.generateEntityData();
    }

    /**
     * Deletes sent historicals using the ids captured in generateData and resets the pending
     * new-task confirmation and location query to null. Message historicals are marked as already
     * sent instead of being deleted.
     */
    public void clearHistoricalData() {
        new NewTaskConfirmationService(context).setNewTaskConfirmation(null);
        new LocationQueryForNewTaskService().setLocationQueryForNewTask(null);
        new FieldHistoricalReadyToBeSentService(context).deleteSentHistoricals(this.fieldHistoricalIds);
        new ActivityHistoricalReadyToBeSentService(context).deleteSentHistoricals(this.activityHistoricalIds);
        new TaskExecutionHistoricalReadyToBeSentService(context).deleteSentHistoricals(this.taskExecutionHistoricalIds);
        new LocationDataHistoricalService(context).deleteSentHistoricals(this.locationDataHistoricalIds);
        new DuplicatedTaskHistoricalService(context).deleteSentHistoricals(this.duplicatedTaskHistoricalIds);
        new InfoHistoricalService(context).deleteSentHistoricals(this.infoHistoricalIds);
        new ConfirmReadMessageService(context).deleteSentHistoricals(this.confirmReadMessageIds);
        new MessageHistoricalService(context).updateMessageHistoricalToAlreadySend(this.messageHistoricalIds);
    }

    public void clearHistoricalTaskConference() {
        new TaskConferenceService(context).deleteAll();
    }

    /**
     * Stat 23 is the only value that takes this path, and on it generation is wrapped in a
     * database transaction.
     */
    private boolean isBackgroundSyncOnlySendDataStat(SyncHeader letterHD) {
        return letterHD.getStat() == 23;
    }

    /**
     * Pairs with generateBasicDataForBackgroundSyncOnlyReceiveData, which captures only info
     * historical ids, so only those are deleted.
     */
    public void clearHistoricalsForBackgroundSyncOnlyReceiveData() {
        new InfoHistoricalService(context).deleteSentHistoricals(this.infoHistoricalIds);
    }

    /**
     * A lighter letter holding just the header, the PDA activities task data and the info
     * historicals.
     */
    public String generateBasicDataForBackgroundSyncOnlyReceiveData(SyncHeader letterHD) {
        StringBuilder letterHC = new StringBuilder();
        generateSyncHeaderData(letterHC, letterHD);
        generatePDAActivitiesTaskData(letterHC);
        generateInfoHistoricalData(letterHC);
        return letterHC.toString();
    }

    /**
     * This letter has no header section; TaskConferenceSync is the only generator handed the
     * builder.
     */
    public String generateConferenceData() {
        StringBuilder letterHC = new StringBuilder();
        TaskConferenceSync taskConferenceSync = new TaskConferenceSync(letterHC, context);
        taskConferenceSync.generateEntityData();
        return letterHC.toString();
    }

    /**
     * Sections go in the order below, header first. All generators share letterHC, so moving a
     * block changes where its data sits in the letter.
     */
    public String generateData(SyncHeader letterHD, SyncOptions syncOptions) {
        StringBuilder letterHC = new StringBuilder();
        DataBaseManager dataBaseManager = null;

        // dataBaseManager is fetched only for stat 23, and the begin and end calls test the same
        // condition, so they never run with it null.
        if (isBackgroundSyncOnlySendDataStat(letterHD)) {
            dataBaseManager = DataBaseManager.getInstance(context);
        }

        try {

            if (isBackgroundSyncOnlySendDataStat(letterHD)){
                dataBaseManager.beginDatabaseTransaction();
            }

            generateSyncHeaderData(letterHC, letterHD);

            FieldHistoricalSync fieldHistoricalDataGenerator = new FieldHistoricalSync(letterHC, context);
            fieldHistoricalDataGenerator.generateEntityData();
            fieldHistoricalIds = fieldHistoricalDataGenerator.getFieldHistoricalsIdsToBeDeletedAfterSent();

            ActivityHistoricalSync activityHistoricalDataGenerator = new ActivityHistoricalSync(letterHC, context);
            activityHistoricalDataGenerator.generateEntityData();
            activityHistoricalIds = activityHistoricalDataGenerator.getActivityHistoricalsIdsToBeDeletedAfterSent();

            TaskExecutionHistoricalSync taskExecutionHistoricalDataGenerator = new TaskExecutionHistoricalSync(letterHC, context);
            taskExecutionHistoricalDataGenerator.generateEntityData();
            taskExecutionHistoricalIds = taskExecutionHistoricalDataGenerator.getTaskExecutionHistoricalsIdsToBeDeletedAfterSent();

            DuplicatedTaskHistoricalSync duplicatedTaskHistoricalDataGenerator = new DuplicatedTaskHistoricalSync(letterHC, context);
            duplicatedTaskHistoricalDataGenerator.generateEntityData();
            duplicatedTaskHistoricalIds = duplicatedTaskHistoricalDataGenerator.getDuplicatedTaskHistoricalsIdsToBeDeletedAfterSent();

            LocationDataHistoricalSync locationDataHistoricalDataGenerator = new LocationDataHistoricalSync(letterHC, context);
            locationDataHistoricalDataGenerator.generateEntityData();
            locationDataHistoricalIds = locationDataHistoricalDataGenerator.getLocationDataHistoricalsIdsToBeDeletedAfterSent();

            generateInfoHistoricalData(letterHC);

            ConfirmReadMessageSync confirmReadMessageDataGenerator = new ConfirmReadMessageSync(letterHC, context);
            confirmReadMessageDataGenerator.generateEntityData();
            confirmReadMessageIds = confirmReadMessageDataGenerator.getConfirmReadMessageIdsToBeDeletedAfterSent();

            MessageHistoricalSync messageHistoricalSync = new MessageHistoricalSync(letterHC, context);
            messageHistoricalSync.generateEntityData();
            messageHistoricalIds = messageHistoricalSync.getMessageHistoricalsIdsToBeDeletedAfterSent();

            generatePDAActivitiesTaskData(letterHC);

            NewTaskConfirmationSync newTaskConfirmationtDataGenerator = new NewTaskConfirmationSync(letterHC, context);
            newTaskConfirmationtDataGenerator.generateEntityData();

            ChangePasswordHistoricalSync changePasswordHistoricalSync = new ChangePasswordHistoricalSync(letterHC, context);
            changePasswordHistoricalSync.generateEntityData();

            InfoSync infoSync = new InfoSync(letterHC, context);
            infoSync.generateEntityData();

            // The guide section is added only when options are given and carry a route id above
            // zero.
            if (syncOptions != null && syncOptions.getRouteId() > 0) {
                GuideSync guideSync = new GuideSync(letterHC, syncOptions);
                guideSync.generateEntityData();
            }

            // Stat 20 adds the location query for a new task and stat 22 adds settings; other
            // values add nothing here.
            switch (letterHD.getStat()) {
                case 20:
                    LocationQueryForNewTaskSync locationQueryForNewTaskSync = new LocationQueryForNewTaskSync(letterHC);
                    locationQueryForNewTaskSync.generateEntityData();
                    break;

                case 22:
                    SettingsSync settingsSync = new SettingsSync(letterHC, context);
                    settingsSync.generateEntityData();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            letterHC = new StringBuilder();
            letterHC.append("ERROR=0|");
            letterHC.append(e.toString());
            letterHC.append("^*");
        }finally {
            if (isBackgroundSyncOnlySendDataStat(letterHD)) {
                dataBaseManager.endDataBaseTransaction();
            }
        }

        return letterHC.toString();
    }

    private void generateSyncHeaderData(StringBuilder letterHC, SyncHeader letterHD) {
        SyncHeaderSync syncHeaderSync = new SyncHeaderSync(letterHC, letterHD);
        syncHeaderSync.generateEntityData();
    }
}
