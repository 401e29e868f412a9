package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskItem;

/**
 * DAO for the TASKITEM link table, which pairs a task with an item. Rows are compared by their own
 * id.
 */
public class TaskItemDAO extends DAO<TaskItem> {

	public TaskItemDAO(Context context) {
		super("TASKITEM", context);
	}

	/**
	 * The id of the first row linking this task and item, or 0 when there is none.
	 */
	public long getIdByTaskAndItem(long taskId, long itemId) {
		// Both columns must match; when several rows link the same pair, only the first one's id
		// is returned.
		TaskItem taskItem = retrieve(new Criteria("taskId", taskId).and("itemId", itemId)).getFirstElementFromQueryResult();
		return (taskItem != null) ? taskItem.getId() : 0;
	}

	public boolean hasItemsOnTask(long taskId) {
		// Counts the rows without loading them.
		return getRecordsCount(new Criteria("taskId", taskId)) > 0;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskItem taskItem) {
		// Compared by the row id, not by the task and item pair.
		return new Criteria("id", taskItem.getId());
	}

	@Override
	protected TaskItem readFromCursor(Cursor cursor) {
		TaskItem taskItem = new TaskItem();

		taskItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
		taskItem.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		taskItem.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));

		return taskItem;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskItem taskItem, ContentValues values) {
		// The id is put even when it is 0, so the row takes the id the model carries.
		values.put("id", taskItem.getId());
		values.put("taskId", taskItem.getTaskId());
		values.put("itemId", taskItem.getItemId());
	}
}
