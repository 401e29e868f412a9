/*
 * Collects pairs of current and new task ids from incoming records. When extraction ends it hands
 * the whole list to the task service, together with the flag given at construction.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.TaskService;

import java.util.ArrayList;
import java.util.List;

public class TaskIdChangeExtractor extends EntityExtractor {
    private final TaskService taskService;
	private final List<TaskIdChange> taskIdsChange;
	private final boolean extractionStartedByOnlySendSyncInBackground;

	public TaskIdChangeExtractor(Context context, boolean extractionStartedByOnlySendSyncInBackground) {
		this.taskIdsChange = new ArrayList<TaskIdChange>();
		taskService = new TaskService(context);
		this.extractionStartedByOnlySendSyncInBackground = extractionStartedByOnlySendSyncInBackground;
	}

	@Override
	public void extractRecord(RecordData record) {
		// Each record holds two longs, the current id first and the new id second; no change is
		// applied until onExtractEnd.
		TaskIdChange taskIdChange = new TaskIdChange();
		taskIdChange.setCurrentId(record.getNextLong());
		taskIdChange.setNewId(record.getNextLong());
		taskIdsChange.add(taskIdChange);
	}

	@Override
	public CrudService getService() {
		return taskService;
	}

	@Override
	public void onExtractEnd() {
		taskService.changeIds(taskIdsChange, extractionStartedByOnlySendSyncInBackground);
	}
}
