package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;

/**
 * Builds ATIVIDADESPDA records, the activities this device holds: id and whether it is active
 * (1 or 0), so the server knows which activities it must still send or remove.
 */
public class PDAActivitiesTaskSync extends EntityHistoricalDataGenerator {

    private final ActivityTaskService activityTaskService;

    public PDAActivitiesTaskSync(StringBuilder letterHC, Context context) {
        super("ATIVIDADESPDA", letterHC);
        activityTaskService = new ActivityTaskService(context);
    }

    @Override
    public void generateRecordsData() {
        // Every local activity is listed, active or not, and each gives one record. No activities
        // means no records.
        for (ActivityTask activityTask : activityTaskService.retrieveAll().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            record.addField(activityTask.getId());
            record.addField(activityTask.isActivated() ? 1 : 0);
            addRecord(record);
        }
    }
}
