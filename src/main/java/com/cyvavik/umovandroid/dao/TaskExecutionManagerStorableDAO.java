/*
 * Keeps the state of a task execution in the TASKEXECUTIONMANAGERSTORABLE table: one column for
 * each current id (task, activity, section, groups, item, types) and a finalized flag.
 * readFromCursor and setContentValuesToCreateOrUpdate mirror each other column by column, so a
 * column added to one must be added to the other. Rows are compared by their own id.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskExecutionManagerStorable;

/**
 * The TASKEXECUTIONMANAGERSTORABLE table keeps one row with the ids of what is being executed, so
 * the execution can be brought back after the process ends.
 */
public class TaskExecutionManagerStorableDAO extends DAO<TaskExecutionManagerStorable> {

	public TaskExecutionManagerStorableDAO(Context context) {
		// The upper-case table name must match the schema's spelling.
		super("TASKEXECUTIONMANAGERSTORABLE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskExecutionManagerStorable object) {
		// Compares by the row id only, so all the current ids can change while the model still
		// selects the same row.
		return new Criteria("id", object.getId());
	}

	@Override
	protected TaskExecutionManagerStorable readFromCursor(Cursor cursor) {
		TaskExecutionManagerStorable model = new TaskExecutionManagerStorable();

		// getLong returns 0 for a NULL column, so an unset current id reads back as 0.
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setCurrentTaskId(cursor.getLong(cursor.getColumnIndex("currentTaskId")));
		model.setCurrentActivityTaskId(cursor.getLong(cursor.getColumnIndex("currentActivityTaskId")));
		model.setCurrentActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("currentActivityHistoricalId")));
		model.setCurrentSectionId(cursor.getLong(cursor.getColumnIndex("currentSectionId")));
		model.setCurrentMasterGroupId(cursor.getLong(cursor.getColumnIndex("currentMasterGroupId")));
		model.setCurrentItemGroupId(cursor.getLong(cursor.getColumnIndex("currentItemGroupId")));
		model.setCurrentItemId(cursor.getLong(cursor.getColumnIndex("currentItemId")));
		model.setCurrentActivityTypeId(cursor.getLong(cursor.getColumnIndex("currentActivityTypeId")));
		model.setCurrentTaskTypeId(cursor.getLong(cursor.getColumnIndex("currentTaskTypeId")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setActivityTaskFinalized(cursor.getInt(cursor.getColumnIndex("activityTaskFinalized")) == 1);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskExecutionManagerStorable model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		// Every current id is written even when it is 0, so a write replaces the whole stored
		// state rather than part of it.
		values.put("currentTaskId", model.getCurrentTaskId());
		values.put("currentActivityTaskId", model.getCurrentActivityTaskId());
		values.put("currentActivityHistoricalId", model.getCurrentActivityHistoricalId());
		values.put("currentSectionId", model.getCurrentSectionId());
		values.put("currentMasterGroupId", model.getCurrentMasterGroupId());
		values.put("currentItemGroupId", model.getCurrentItemGroupId());
		values.put("currentItemId", model.getCurrentItemId());
		values.put("currentActivityTypeId", model.getCurrentActivityTypeId());
		values.put("currentTaskTypeId", model.getCurrentTaskTypeId());
		// Stored as 1 or 0 through ContentValues and read back by the == 1 test in readFromCursor.
		values.put("activityTaskFinalized", model.isActivityTaskFinalized());
	}
}
