/*
 * Keeps a second, separate table of task execution history with the same columns and the same row
 * mapping as TaskExecutionHistoricalDAO, both using TaskExecutionHistorical objects. The overrides
 * order rows by id, identify a row by id and copy each column both ways, leaving an id of 0 out on
 * write. Rows leave this table either by task or by a list of ids, and their task id can be
 * replaced in bulk.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;

import java.util.List;

public class TaskExecutionHistoricalReadyToBeSentDAO extends DAO<TaskExecutionHistorical> {

	protected static final String TABLE_NAME = "TASKEXECUTIONHISTORICALREADYTOBESENT";

	protected static final String ID = "id";
	protected static final String TASK_ID = "taskId";
	protected static final String HISTORICAL_TYPE = "historicalType";
	protected static final String DATE_AND_TIME = "dateAndTime";
	protected static final String SYNC_COUNTER = "syncCounter";
	protected static final String ACTIVITY_HISTORICAL_ID = "activityHistoricalId";
	protected static final String BACKGROUND_EXECUTION = "backgroundExecution";

	public TaskExecutionHistoricalReadyToBeSentDAO(Context context) {
		super(TABLE_NAME, context);
	}

	@Override
	protected String[] getOrderByCollumnNames() {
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
		d.setDateAndTime(cursor.getString(cursor.getColumnIndex(DATE_AND_TIME)));
		d.setSyncCounter(cursor.getLong(cursor.getColumnIndex(SYNC_COUNTER)));
		d.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex(ACTIVITY_HISTORICAL_ID)));
		// Only a stored 1 reads as true.
		d.setBackgroundExecution(cursor.getInt(cursor.getColumnIndex(BACKGROUND_EXECUTION)) == 1);
		return d;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskExecutionHistorical obj, ContentValues values) {

		// An id of 0 counts as unset and is left out of the values; any other id is written as is.
		if (obj.getId() != 0)
			values.put(ID, obj.getId());

		values.put(TASK_ID, obj.getTaskId());
		values.put(HISTORICAL_TYPE, obj.getHistoricalType());
		values.put(DATE_AND_TIME, obj.getDateAndTime());
		values.put(SYNC_COUNTER, obj.getSyncCounter());
		values.put(ACTIVITY_HISTORICAL_ID, obj.getActivityHistoricalId());
		values.put(BACKGROUND_EXECUTION, obj.isBackgroundExecution());
	}

	/**
	 * Removes every row of the task in a single delete.
	 */
	public DataResult<TaskExecutionHistorical> deleteByTaskId(long taskId) {

		Criteria c = new Criteria(TASK_ID, taskId);

		return delete(c);
	}

	/**
	 * Deletes the rows whose ids are in the list; for ids [4, 9] only those two rows go and the
	 * rest remain.
	 */
	public DataResult<TaskExecutionHistorical> deleteSentHistoricals(List<Long> sentHistoricalIds) {

		Criteria c = new Criteria(ID, "IN", sentHistoricalIds);

		return delete(c);
	}

	/**
	 * Rewrites taskId to centralId on every row of taskId; the other columns keep their values.
	 */
	public void replaceTaskIdWithCentralId(long taskId, long centralId) {
		Criteria c = new Criteria(TASK_ID, taskId);
		ContentValues values = new ContentValues();
		values.put(TASK_ID, centralId);
		update(values, c);
	}

}
