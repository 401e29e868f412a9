package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskTypeDAO;
import com.cyvavik.umovandroid.model.TaskType;

/**
 * Task types (TASKTYPE), which tasks name by the type's central id.
 */
public class TaskTypeService extends CrudService<TaskType> {

	/**
	 * Each call builds its own TaskTypeDAO from the given context.
	 */
	public TaskTypeService(Context context) {
		super(new TaskTypeDAO(context));
	}

	/**
	 * Task types are keyed by their central id; null when there is no such type.
	 */
	@Override
	public TaskType retrieveById(long centralId) {
		return retrieveTaskTypeById(centralId);
	}

	public TaskType retrieveTaskTypeById(long centralId) {
		// Retrieval works from an example object that carries only the central id; the first match
		// is returned.
		TaskType taskTypeToFind = new TaskType();
		taskTypeToFind.setCentralId(centralId);
		return retrieve(taskTypeToFind).getFirstElementFromQueryResult();
	}
}
