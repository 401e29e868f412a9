/*
 * Stores and reads the execution history of tasks, one TaskExecutionHistorical per row, through
 * the inherited DAO operations. The overrides order rows by id, identify a row by id and copy
 * every column between Cursor and ContentValues, treating an id of 0 as not yet assigned. The
 * helper methods pick or delete a task's history, in part by historicalType 0 (the begin entries),
 * remove entries tied to an activity history id and re-point rows from one task id to another.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;

public class TaskExecutionHistoricalDAO extends DAO<TaskExecutionHistorical> {

	protected static final String TABLE_NAME = "TASKEXECUTIONHISTORICAL";

	protected static final String ID = "id";
	protected static final String TASK_ID = "taskId";
	protected static final String HISTORICAL_TYPE = "historicalType";
	protected static final String DATE_AND_TIME = "dateAndTime";
	protected static final String SYNC_COUNTER = "syncCounter";
	protected static final String ACTIVITY_HISTORICAL_ID = "activityHistoricalId";
	protected static final String BACKGROUND_EXECUTION = "backgroundExecution";

	public TaskExecutionHistoricalDAO(Context context) {
		super(TABLE_NAME, context);
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Rows come back in id order.
		return new String[] { ID };
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskExecutionHistorical obj) {
		return new Criteria(ID, obj.getId());
	}

	@Override
	protected TaskExecutionHistorical readFromCursor(Cursor cursor) {
		TaskExecutionHistorical d = new TaskExecutionHistorical();
		d.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		d.setTaskId(cursor.getLong(cursor.getColumnIndex(TASK_ID)));
		d.setHistoricalType(cursor.getInt(cursor.getColumnIndex(HISTORICAL_TYPE)));
		// Date and time stay as the stored text; nothing is parsed here.
		d.setDateAndTime(cursor.getString(cursor.getColumnIndex(DATE_AND_TIME)));
		d.setSyncCounter(cursor.getLong(cursor.getColumnIndex(SYNC_COUNTER)));
		d.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex(ACTIVITY_HISTORICAL_ID)));
		// Only a stored 1 reads as true.
		d.setBackgroundExecution(cursor.getInt(cursor.getColumnIndex(BACKGROUND_EXECUTION)) == 1);
		return d;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskExecutionHistorical obj, ContentValues values) {

		// An id of 0 counts as unset, so the column is left out and the insert does not write 0 as
		// the id; any other id is written as is.
		if (obj.getId() != 0)
			values.put(ID, obj.getId());

		values.put(TASK_ID, obj.getTaskId());
		values.put(HISTORICAL_TYPE, obj.getHistoricalType());
		values.put(DATE_AND_TIME, obj.getDateAndTime());
		values.put(SYNC_COUNTER, obj.getSyncCounter());
		values.put(ACTIVITY_HISTORICAL_ID, obj.getActivityHistoricalId());
		values.put(BACKGROUND_EXECUTION, obj.isBackgroundExecution());
	}

	public DataResult<TaskExecutionHistorical> retrieveByTaskId(long taskId) {

		// All history rows of the task, of every historicalType, in id order.
		Criteria c = new Criteria(TASK_ID, taskId);

		return retrieve(c);
	}

	/**
	 * Returns the begin entries (historical type 0) of the task.
	 */
	public DataResult<TaskExecutionHistorical> retrieveBeginHistoricalByTaskId(long taskId) {

		Criteria c = new Criteria(TASK_ID, taskId).and(HISTORICAL_TYPE, 0);

		return retrieve(c);
	}

	public DataResult<TaskExecutionHistorical> retrieveCompletedHistoricals() {

		Criteria c = new Criteria("completed", true);

		return retrieve(c);
	}

	/**
	 * Deletes the begin entries (historical type 0) of the task; its other history stays.
	 */
	public DataResult<TaskExecutionHistorical> deleteBeginExecutionHistoricalByTaskId(long taskId) {

		Criteria c = new Criteria(TASK_ID, taskId).and(HISTORICAL_TYPE, 0);

		return delete(c);
	}
	
	/**
	 * Removes the history rows tied to one activity history entry, whatever task they belong to.
	 */
	public DataResult<TaskExecutionHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {

		Criteria c = new Criteria(ACTIVITY_HISTORICAL_ID, activityHistoricalId);

		return delete(c);
	}

	/**
	 * Rewrites taskId to centralId on every history row of taskId; the other columns keep their
	 * values.
	 */
	public void replaceTaskIdWithCentralId(long taskId, long centralId) {
		Criteria c = new Criteria(TASK_ID, taskId);
		ContentValues values = new ContentValues();
		values.put(TASK_ID, centralId);
		update(values, c);
	}
}
