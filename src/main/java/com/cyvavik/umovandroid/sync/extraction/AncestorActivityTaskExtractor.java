package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.AncestorActivityTask;
import com.cyvavik.umovandroid.service.AncestorActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;

/**
 * Reads the ancestors of the activities: activity, ancestor activity and the kind of link (0 the
 * ancestor's execution unlocks the activity, 1 it blocks it). The links replace the ones stored
 * before.
 */
public class AncestorActivityTaskExtractor extends EntityExtractor {
    private final AncestorActivityTaskService ancestorActivityTaskService;

    public AncestorActivityTaskExtractor(Context context) {
        ancestorActivityTaskService = new AncestorActivityTaskService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        AncestorActivityTask ancestorActivityTask = new AncestorActivityTask();
        ancestorActivityTask.setActivityTaskId(record.getNextLong());
        ancestorActivityTask.setAncestorActivityTaskId(record.getNextLong());
        ancestorActivityTask.setType(record.getNextInt());
        // A plain create is enough, as onExtractBegin emptied the table.
        ancestorActivityTaskService.create(ancestorActivityTask);
    }

    @Override
    public CrudService getService() {
        return ancestorActivityTaskService;
    }

    @Override
    public void onExtractBegin() {
        // Every link is removed before the first record, so a link the server no longer sends
        // disappears.
        ancestorActivityTaskService.deleteAll();
    }
}
