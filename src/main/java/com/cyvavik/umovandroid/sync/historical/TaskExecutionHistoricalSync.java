/*
 * Builds HISTORICOEXECUCAOTAREFA records from each task execution historical that retrieveAll
 * returns. Each record holds the task id, a type letter, the date and time and the sync counter.
 * The row ids are kept so the caller can delete those rows once they have been sent.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalReadyToBeSentService;

import java.util.ArrayList;
import java.util.List;

public class TaskExecutionHistoricalSync extends EntityHistoricalDataGenerator {

    private final List<Long> idsToBeDeletedAfterSent ;
    private final TaskExecutionHistoricalReadyToBeSentService taskExecutionHistoricalService;

    public TaskExecutionHistoricalSync(StringBuilder letterHC, Context context) {
        super("HISTORICOEXECUCAOTAREFA", letterHC);
        taskExecutionHistoricalService = new TaskExecutionHistoricalReadyToBeSentService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();
    }

    @Override
    public void generateRecordsData() {
        // Rows come from retrieveAll rather than from a ready-to-be-sent query like the one
        // ActivityHistoricalSync uses.
        for (TaskExecutionHistorical taskExecutionHistorical : taskExecutionHistoricalService.retrieveAll().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            record.addField(taskExecutionHistorical.getTaskId());
            //FIELD 0 - INICIO (Tipo = 0) OU 1 - FIM (Tipo = 1).
            String typeCode = "";
            // Only type 0 maps to I; any other value, such as 1 or 2, is sent as F.
            if (taskExecutionHistorical.getHistoricalType() == 0) {
                typeCode = "I";
            } else {
                typeCode = "F";
            }
            record.addField(typeCode);
            record.addField(taskExecutionHistorical.getDateAndTime());

            record.addField(taskExecutionHistorical.getSyncCounter());
            addRecord(record);
            idsToBeDeletedAfterSent.add(taskExecutionHistorical.getId());
        }
    }

    /**
     * Returns the live list, which only generateRecordsData fills, so it is empty before that
     * runs.
     */
    public List<Long> getTaskExecutionHistoricalsIdsToBeDeletedAfterSent(){
        return idsToBeDeletedAfterSent;
    }
}
