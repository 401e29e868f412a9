package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskItemDAO;
import com.cyvavik.umovandroid.model.TaskItem;

/**
 * Items linked to a task (TASKITEM), for sections that take their items from the task.
 */
public class TaskItemService extends CrudService<TaskItem> {

	private final TaskItemDAO taskItemDao;

	public TaskItemService(Context context) {
		super(new TaskItemDAO(context));
		// Cast once so the task-item queries can be called directly; it holds because the
		// constructor passes this DAO.
		this.taskItemDao = (TaskItemDAO) getDAO();
	}

	/**
	 * The id of the link between the task and the item, or 0 when they are not linked.
	 */
	public long getIdByTaskAndItem(long taskId, long itemId) {
		// Callers test for 0 to tell whether the task and the item are linked at all.
		return taskItemDao.getIdByTaskAndItem(taskId, itemId);
	}

	public boolean hasItemsOnTask(long taskId) {
		return taskItemDao.hasItemsOnTask(taskId);
	}
}
