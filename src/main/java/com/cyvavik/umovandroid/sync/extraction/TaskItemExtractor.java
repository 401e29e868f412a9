/*
 * Turns each incoming task item record into a TaskItem and creates or updates it through
 * TaskItemService, the same service that getService exposes.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskItem;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskItemService;

/**
 * Reads the items linked to a task: id, task and item.
 */
public class TaskItemExtractor extends EntityExtractor {
    private final TaskItemService taskItemService;

    public TaskItemExtractor(Context context) {
        taskItemService = new TaskItemService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // Each getNext call takes the next field, so the three reads must stay in this order;
        // swapping two would store one id as another.
        TaskItem taskItem = new TaskItem();
        taskItem.setId(record.getNextLong());
        taskItem.setTaskId(record.getNextLong());
        taskItem.setItemId(record.getNextLong());
        taskItemService.createOrUpdate(taskItem);
    }

    @Override
    public CrudService getService() {
        return taskItemService;
    }
}
