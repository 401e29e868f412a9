/*
 * Handles task-conference blocks: it collects one long per record and clears the tasks-to-show
 * list at begin. At end it acts on working journeys and tasks whose ids are not among those
 * collected. A fresh instance per block keeps the list scoped to that block.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.WorkingJourneyService;

import java.util.ArrayList;
import java.util.List;

public class TaskConferenceExtractor extends EntityExtractor {
    private final TaskService taskService;
    private final List<Long> centralIds;
    private final WorkingJourneyService workingJourneyService;

    public TaskConferenceExtractor(Context context) {
        this.taskService = new TaskService(context);
        this.centralIds = new ArrayList<>();
        this.workingJourneyService = new WorkingJourneyService(context);
    }

    @Override
    public void extractRecord(RecordData recordData) {
        // Only one long is read from each record.
        centralIds.add(recordData.getNextLong());
    }

    @Override
    public CrudService getService() {
        return taskService;
    }

    @Override
    public void onExtractBegin() {
        taskService.clearTasksToShowOnActivityTasks();
    }

    /**
     * The id list is complete only here, after every record has been read. Working journeys are
     * handled before tasks are deleted.
     */
    @Override
    public void onExtractEnd() {
        workingJourneyService.moveWorkingJourneysToReadyToBeSentNotInTaskIdsList(centralIds);
        taskService.deleteTasksNotInListSentBySyncButKeepDuplicatedTasks(centralIds, false );
    }
}
