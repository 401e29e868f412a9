package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.service.TaskConferenceService;

/**
 * Builds the CONFERENCIATAREFA records confirming the tasks received in the last extraction: one
 * task id each. Nothing is written when no task waits for confirmation.
 */
public class TaskConferenceSync extends EntityHistoricalDataGenerator {

    private final TaskConferenceService taskConferenceService;

    public TaskConferenceSync(StringBuilder letterHC, Context context) {
        super("CONFERENCIATAREFA", letterHC);
        taskConferenceService = new TaskConferenceService(context);
    }

    @Override
    public void generateRecordsData() {
        // Each task id becomes a record with that single field. The ids are not removed here.
        for (Long taskId : taskConferenceService.retrieveAll().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            record.addField(taskId);
            addRecord(record);
        }
    }
}
