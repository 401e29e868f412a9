package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskConferenceDAO;

/**
 * Ids of the tasks received in the last sync (TASKCONFERENCE), sent back to the server to
 * confirm them.
 */
public class TaskConferenceService extends CrudService<Long> {

	public TaskConferenceService(Context context) {
		// The entities are bare task ids, so the generic operations work on Long values.
		super(new TaskConferenceDAO(context));
	}
}
