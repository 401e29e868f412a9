/*
 * Keeps one ExecutionState record that remembers which task, activity, section, item group, item
 * and activity historical were left incomplete. The record is cached in a static field shared by
 * all instances. getExecutionState loads the first stored row, or creates and stores one on first
 * use, and releaseExecutionState drops the cache so the next call reads the database again. The
 * setters change the cached object and write it back at once through update. Tasks marked as
 * consultation are not recorded.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ExecutionStateDAO;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

public class ExecutionStateService extends CrudService<ExecutionState> {

    /**
     * The setters change this shared object in place before saving, so every holder of the
     * instance sees the new ids.
     */
    private static ExecutionState executionState;

    public ExecutionStateService(Context context) {
        super(new ExecutionStateDAO(context));
    }

    /**
     * Clears only the in-memory cache; the stored row is untouched.
     */
    public static void releaseExecutionState() {
        executionState = null;
    }

    /**
     * Zero means "nothing incomplete" in each id field, so all six ids are zeroed and saved.
     */
    public void clearIncompleteActivityInformation() {

        ExecutionState objExecutionState =  getExecutionState();

        objExecutionState.setIncompleteItemTaskId(0);
        objExecutionState.setIncompleteItemActivityId(0);
        objExecutionState.setIncompleteItemSectionId(0);
        objExecutionState.setIncompleteItemSubgroupId(0);
        objExecutionState.setIncompleteItemId(0);
        objExecutionState.setIncompleteActivityHistoricalId(0);

        saveExecutionState(objExecutionState);

    }

    /**
     * The suspended-data removal runs first because it needs the activity and task ids. Those two
     * ids and the activity historical id are kept.
     */
    public void clearIncompleteSectionSubgroupAndItemInformation() {

        ExecutionState objExecutionState =  getExecutionState();

        SuspendedActivityAndTaskService suspendedActivityAndTaskService = new SuspendedActivityAndTaskService(getContext());
        suspendedActivityAndTaskService.removeIncompletedSectionItemGroupAndItem(objExecutionState.getIncompleteItemActivityId(), objExecutionState.getIncompleteItemTaskId());

        objExecutionState.setIncompleteItemSectionId(0);
        objExecutionState.setIncompleteItemSubgroupId(0);
        objExecutionState.setIncompleteItemId(0);

        saveExecutionState(objExecutionState);

    }

    /**
     * Stores a fresh default record and returns the same object that was stored.
     */
    public ExecutionState createExecuteState(){

        ExecutionState objExecutionState = new ExecutionState();
        create(objExecutionState);

        return objExecutionState;

    }

    /**
     * Counts rows first. Zero rows creates and stores a new record; otherwise the first retrieved
     * row is used even if more exist.
     */
    public synchronized ExecutionState getExecutionState() {

        if (executionState == null) {

            if (getRecordsCount() == 0)
                executionState = createExecuteState();
            else
                executionState = retrieveAll().getQueryResult().get(0);

        }

        return executionState;
    }

    /**
     * Uses update rather than create, so the object is expected to be an already stored one, such
     * as the one getExecutionState returns.
     */
    public void saveExecutionState(ExecutionState objExecutionState) {
        update(objExecutionState);
    }

    /**
     * Leaves the task and activity ids as they are. This call and setTaskAndActivityAsIncomplete
     * both write the activity historical id, so the later call wins.
     */
    public void setSectionItemGroupAndItemAsIncomplete(ActivityTask objActivityTask, Section objSection, ItemGroup objItemGroup, Item objItem, ActivityHistorical objActivityHistorical) {

        //Do not save on execution state object if task is consultation. Consultation tasks do not have to be saved.
        if (!objActivityTask.isConsultation()) {

            ExecutionState objExecutionState =  getExecutionState();

            objExecutionState.setIncompleteItemSectionId(objSection.getId());
            objExecutionState.setIncompleteItemSubgroupId(objItemGroup.getId());
            objExecutionState.setIncompleteItemId(objItem.getId());
            objExecutionState.setIncompleteActivityHistoricalId(objActivityHistorical.getId());

            saveExecutionState(objExecutionState);

        }

    }

    /**
     * Leaves the section, item group and item ids as they are.
     */
    public void setTaskAndActivityAsIncomplete(Task objTask, ActivityTask objActivityTask, ActivityHistorical objActivityHistorical) {

        //Do not save on execution state object if task is consultation. Consultation tasks do not have to be saved.
        if (!objActivityTask.isConsultation()) {

            ExecutionState objExecutionState =  getExecutionState();

            objExecutionState.setIncompleteItemTaskId(objTask.getId());
            objExecutionState.setIncompleteItemActivityId(objActivityTask.getId());
            objExecutionState.setIncompleteActivityHistoricalId(objActivityHistorical.getId());

            saveExecutionState(objExecutionState);

        }

    }

}
