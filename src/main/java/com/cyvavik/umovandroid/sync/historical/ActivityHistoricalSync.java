/*
 * Builds HISTORICOPESQUISA records from the activity historicals that are ready to be sent. It
 * also keeps their ids so the caller can delete those rows once the letter has gone out.
 * HistoricalManager runs generateEntityData and then reads the id list, which only
 * generateRecordsData fills.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistoricalSync extends EntityHistoricalDataGenerator {

    private final List<Long> idsToBeDeletedAfterSent ;
    private final ActivityHistoricalReadyToBeSentService activityHistoricalService;

    public ActivityHistoricalSync(StringBuilder letterHC, Context context) {
        super("HISTORICOPESQUISA", letterHC);
        activityHistoricalService = new ActivityHistoricalReadyToBeSentService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();

    }

    /**
     * Writes 16 fields in a fixed order that is read by position. The start and finish times each
     * appear twice, and booleans go out as 1 or 0. Only the identifier goes through
     * protocol-character escaping and URL encoding.
     */
    public void addActivityHistoricalToRecords(ActivityHistorical activityHistorical) {
        HistoricalRecord record = new HistoricalRecord();
        record.addField(activityHistorical.getId());
        record.addField(activityHistorical.getTaskId());
        record.addField(activityHistorical.getActivityId());
        record.addField(activityHistorical.getDateAndTimeStart());
        record.addField(activityHistorical.getDateAndTimeFinish());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(activityHistorical.getIdentifier());
        record.addField(activityHistorical.getDateAndTimeStart());
        record.addField(activityHistorical.getDateAndTimeFinish());
        record.addField(""); //DUMMY FIELD
        record.addField(""); //DUMMY FIELD
        record.addField(activityHistorical.isChangeStatusToReturnedFromField() ? 1 : 0);
        record.addField(activityHistorical.isTaskUsingInternalId() ? 1 : 0);
        record.addField(activityHistorical.getSyncCounter());
        record.addField(activityHistorical.isRequestHistoricalApproval() ? 1 : 0);
        record.addField(activityHistorical.getDownloadedActivityHistoricalId());
        record.addField(activityHistorical.getMediaHistoricalCount());

        addRecord(record);
    }

    @Override
    public void generateRecordsData() {
        // Ids are collected in the same order as the records, so the list matches exactly the
        // historicals written.
        for (ActivityHistorical activityHistorical : activityHistoricalService.retrieveHistoricalsReadyToBeSent().getQueryResult()) {
            addActivityHistoricalToRecords(activityHistorical);
            idsToBeDeletedAfterSent.add(activityHistorical.getId());
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getActivityHistoricalsIdsToBeDeletedAfterSent(){
        return idsToBeDeletedAfterSent;
    }


}
