/*
 * Maps each task type record to a TaskType and passes it to TaskTypeService.createOrUpdate, so a
 * type that arrives again is updated rather than added twice; getService returns that same
 * service.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskTypeService;

/**
 * Reads task type records: central id, description, the early and late start and end flags,
 * alternative id and whether its tasks have a chat.
 */
public class TaskTypeExtractor extends EntityExtractor {
    private final TaskTypeService taskTypeService;

    public TaskTypeExtractor(Context context) {
        taskTypeService = new TaskTypeService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        TaskType taskType = new TaskType();
        // Eight fields are read in sequence: a long, a string, four flags, a string and a flag.
        // Each getNext call takes the next field, so the calls must keep this order.
        taskType.setCentralId(record.getNextLong());
        taskType.setDescription(record.getNextString());
        taskType.setHasEarlyStart(record.getNextBooleanAs1Or0());
        taskType.setHasLateStart(record.getNextBooleanAs1Or0());
        taskType.setHasEarlyEnd(record.getNextBooleanAs1Or0());
        taskType.setHasLateEnd(record.getNextBooleanAs1Or0());
        // The alternative id is kept as text, unlike the central id, which is read as a long.
        taskType.setAlternativeId(record.getNextString());
        taskType.setEnableChat(record.getNextBooleanAs1Or0());
        taskTypeService.createOrUpdate(taskType);
    }

    @Override
    public CrudService getService() {
        return taskTypeService;
    }
}
