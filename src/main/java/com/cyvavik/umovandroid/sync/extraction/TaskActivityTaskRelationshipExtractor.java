package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;

/**
 * Reads the links between tasks and the activities they offer: id, task, activity, whether it was
 * executed and finalized, whether it is mandatory on the task and whether it stays on the device.
 */
public class TaskActivityTaskRelationshipExtractor extends EntityExtractor {
    private final TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;

    /**
     * The service is built once per extractor and reused for every record read.
     */
    public TaskActivityTaskRelationshipExtractor(Context context) {
        taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // Fields are read in the order the record carries them, so moving one call shifts every
        // later value into the wrong setter.
        TaskActivityTaskRelationship relationship = new TaskActivityTaskRelationship();
        relationship.setId(record.getNextLong());
        relationship.setTaskId(record.getNextLong());
        relationship.setActivityTaskId(record.getNextLong());
        relationship.setExecuted(record.getNextBooleanAs1Or0());
        relationship.setFinalized(record.getNextBooleanAs1Or0());
        relationship.setMandatoryActivityTaskOnTaskRelationship(record.getNextBooleanAs1Or0());
        relationship.setActivityTaskKeepOnMobile(record.getNextBooleanAs1Or0());
        // Each record is stored as soon as it is read; nothing is kept between records.
        taskActivityTaskRelationshipService.createOrUpdate(relationship);
    }

    @Override
    public CrudService getService() {
        return taskActivityTaskRelationshipService;
    }
}
