package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskFieldService;

/**
 * Reads the data fields of the tasks: task, field id, label, value, default value, whether it can
 * be edited, whether it is mandatory and whether it is shown on the task. Each field is created
 * or updated by its task and field id.
 */
public class TaskFieldExtractor extends EntityExtractor {
    private final TaskFieldService taskFieldService;

    public TaskFieldExtractor(Context context) {
        taskFieldService = new TaskFieldService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        TaskField taskField = new TaskField();
        // The task id comes first even though the field id names the field, and the field id is
        // read as an int, unlike the long ids.
        taskField.setTaskId(record.getNextLong());
        taskField.setFieldId(record.getNextInt());
        taskField.setLabel(record.getNextString());
        taskField.setValue(record.getNextString());
        taskField.setDefaultValue(record.getNextString());
        taskField.setEditable(record.getNextBooleanAs1Or0());
        taskField.setMandatory(record.getNextBooleanAs1Or0());
        taskField.setShowOnView(record.getNextBooleanAs1Or0());
        // Stored per record; nothing is collected across records.
        taskFieldService.createOrUpdate(taskField);
    }

    @Override
    public CrudService getService() {
        return taskFieldService;
    }
}
