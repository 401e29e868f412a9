/*
 * Collects one activity id per record and, after the last record, deletes them all in a single
 * deleteByIds call.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ids of the activities the server removed, and deletes them at the end.
 */
public class ActivityTaskDeleteExtractor extends EntityExtractor {
    private final ActivityTaskService activityTaskService;
    /**
     * Grows across every extractRecord call; nothing is deleted until onExtractEnd.
     */
    private final List<Long> ids;

    public ActivityTaskDeleteExtractor(Context context) {
        activityTaskService = new ActivityTaskService(context);
        ids = new ArrayList<Long>();
    }

    @Override
    public void extractRecord(RecordData record) {
        ids.add(record.getNextLong());
    }

    @Override
    public CrudService getService() {
        return activityTaskService;
    }

    @Override
    public void onExtractEnd() {
        // When no records came the list is empty and the delete call is skipped.
        if (!ids.isEmpty()) {
            activityTaskService.deleteByIds(ids);
        }
    }
}
