/*
 * Builds a new ActivityType from each record's columns in order and stores it with createOrUpdate.
 * Three view settings arrive as int identifiers and are turned into enum values by their
 * parseByIdentifier methods.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;

/**
 * Reads activity type records, in the column order of the ACTIVITYTYPE table, and creates or
 * updates each type.
 */
public class ActivityTypeExtractor extends EntityExtractor {
    private final ActivityTypeService activityTypeService;

    public ActivityTypeExtractor(Context context) {
        activityTypeService = new ActivityTypeService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        ActivityType activityType = new ActivityType();
        // Columns are consumed one by one, so these calls must keep the record's order. Moving one
        // shifts every later field.
        activityType.setId(record.getNextLong());
        activityType.setDescription(record.getNextString());
        activityType.setExhibitionOrder(record.getNextInt());
        activityType.setUrlIconDownload(record.getNextString());
        activityType.setStructuralFunction(record.getNextString());
        activityType.setShowTaskList(record.getNextBooleanAs1Or0());
        // The four task exhibition fields are consecutive string columns, stored in numbered
        // order.
        activityType.setTaskExhibitionField1(record.getNextString());
        activityType.setTaskExhibitionField2(record.getNextString());
        activityType.setTaskExhibitionField3(record.getNextString());
        activityType.setTaskExhibitionField4(record.getNextString());
        activityType.setShowHeaderDataLocationAndTask(record.getNextBooleanAs1Or0());
        // This and the two enum reads after the next line are parsed from ints. The
        // list-grid-or-user setting in between stays a raw int.
        activityType.setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType.parseByIdentifier(record.getNextInt()));
        activityType.setViewTasksByListGridOrDefinedByUser(record.getNextInt());
        activityType.setTaskViewType(TaskViewType.parseByIdentifier(record.getNextInt()));
        activityType.setActivityTaskViewType(ActivityTaskViewType.parseByIdentifier(record.getNextInt()));
        // Flags from here to the end are 1 or 0 columns.
        activityType.setTasksCanBeScripted(record.getNextBooleanAs1Or0());
        activityType.setShowCountTasksByActivityType(record.getNextBooleanAs1Or0());
        activityType.setCalculateTraveledDistance(record.getNextBooleanAs1Or0());
        activityType.setShowMapOptionInTask(record.getNextBooleanAs1Or0());
        activityType.setShowAnaliticalQueryOptionInTask(record.getNextBooleanAs1Or0());
        // Created or updated, so a type sent again refreshes the stored one instead of adding
        // another.
        activityTypeService.createOrUpdate(activityType);
    }

    @Override
    public CrudService getService() {
        return activityTypeService;
    }
}
