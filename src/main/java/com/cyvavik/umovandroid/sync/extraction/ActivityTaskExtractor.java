/*
 * Maps each record, read column by column, onto a new ActivityTask and stores it with
 * createOrUpdate. Flags arrive as 1 or 0, and the two ancestor validation modes arrive as int
 * identifiers that are turned into AncestorActivitiesValidationMode values.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;

/**
 * Reads activity (activity task) records, in the column order of the ACTIVITYTASK table, and
 * creates or updates each activity. An activity the server sends is active, so a previous
 * inactivation is undone.
 */
public class ActivityTaskExtractor extends EntityExtractor {
    private final ActivityTaskService activityTaskService;

    public ActivityTaskExtractor(Context context) {
        activityTaskService = new ActivityTaskService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // The object starts empty, not from the stored activity, so any field not set below keeps
        // its default.
        ActivityTask activityTask = new ActivityTask();
        // Each getNext call consumes the next column, so this sequence is the record layout.
        // Adding or moving a column means adding or moving a call at the same position; otherwise
        // every later field is shifted.
        activityTask.setId(record.getNextLong());
        activityTask.setDescription(record.getNextString());
        activityTask.setExhibitionOrder(record.getNextInt());
        activityTask.setConfirmClosure(record.getNextInt());
        activityTask.setMandatory(record.getNextBooleanAs1Or0());
        activityTask.setExclusive(record.getNextBooleanAs1Or0());
        activityTask.setExecutionType(record.getNextInt());
        activityTask.setCommunicationType(record.getNextInt());
        activityTask.setLoopExecution(record.getNextBooleanAs1Or0());
        // Minimum and maximum photo counts are two separate int columns.
        activityTask.setPhotosMinCount(record.getNextInt());
        activityTask.setPhotosMaxCount(record.getNextInt());
        activityTask.setPhotoTips(record.getNextString());
        activityTask.setTakePhotos(record.getNextBooleanAs1Or0());
        activityTask.setPreviousActivityId(record.getNextLong());
        activityTask.setAlternativeId(record.getNextString());
        activityTask.setAccelerated(record.getNextBooleanAs1Or0());
        activityTask.setShowGpsNotCapturedConfirmationMessage(record.getNextBooleanAs1Or0());
        activityTask.setGpsMandatory(record.getNextBooleanAs1Or0());
        activityTask.setCaptureGps(record.getNextBooleanAs1Or0());
        activityTask.setActivityTypeId(record.getNextLong());
        activityTask.setShareDataType(record.getNextInt());
        activityTask.setCanSuspendExecution(record.getNextBooleanAs1Or0());
        activityTask.setUrlIconDownload(record.getNextString());
        activityTask.setShowCodeForCancellation(record.getNextBooleanAs1Or0());
        // The int identifier becomes a validation mode. The obstructive mode further down is a
        // separate column parsed the same way.
        activityTask.setAncestorActivityValidationType(AncestorActivitiesValidationMode.parseByIdentifier(record.getNextInt()));
        activityTask.setActivityTaskTemplate(record.getNextBooleanAs1Or0());
        activityTask.setActivityTaskTemplateType(record.getNextString());
        activityTask.setRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit(record.getNextBooleanAs1Or0());
        activityTask.setObstructiveAncestorActivityValidationType(AncestorActivitiesValidationMode.parseByIdentifier(record.getNextInt()));
        activityTask.setRetroalimentation(record.getNextString());
        activityTask.setShowCancelMessageOnExit(record.getNextBooleanAs1Or0());
        activityTask.setShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection(record.getNextBooleanAs1Or0());
        activityTask.setMessageOfFinalizeTask(record.getNextString());
        // The working journey flag is a 1 or 0 column, and the working journey control that
        // follows is a plain int.
        activityTask.setConsiderWorkingJourney(record.getNextBooleanAs1Or0());
        activityTask.setNegativeExecution(record.getNextBooleanAs1Or0());
        activityTask.setWorkingJourneyControl(record.getNextInt());
        // The side menu flag, option and first-execution message are three consecutive columns.
        activityTask.setSideMenu(record.getNextBooleanAs1Or0());
        activityTask.setSideMenuOptionExecution(record.getNextInt());
        activityTask.setSideMenuMandatoryFirstExecutionMessage(record.getNextString());
        activityTask.setShowExecutionsOnDashboard(record.getNextBooleanAs1Or0());
        // These are set after the reads, not taken from the record. A received activity is always
        // active, and an inactivation time of 0 clears any expiry that
        // ActivityTaskConferenceExtractor set, so the activity is not later deleted as expired.
        activityTask.setActivated(true);
        activityTask.setInactivationTime(0);
        // Created or updated, so an activity already on the device is refreshed with the received
        // columns.
        activityTaskService.createOrUpdate(activityTask);
    }

    @Override
    public CrudService getService() {
        return activityTaskService;
    }
}
