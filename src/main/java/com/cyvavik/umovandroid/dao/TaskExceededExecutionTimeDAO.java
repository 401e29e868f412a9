/*
 * Maps TaskExceededExecutionTime models to and from rows of the TaskExceededExecutionTime table.
 * readFromCursor builds a model from the current cursor row, and setContentValuesToCreateOrUpdate
 * fills the values for a write, both with the same three column names.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskExceededExecutionTime;

/**
 * The deadline of each task for the execution-time-exceeded activity (TaskExceededExecutionTime), and
 * whether it was already passed.
 */
public class TaskExceededExecutionTimeDAO extends DAO<TaskExceededExecutionTime> {

	public TaskExceededExecutionTimeDAO(Context context) {
		// The table name handed to DAO is in mixed case, unlike the upper-case names the other
		// DAOs here pass.
		super("TaskExceededExecutionTime", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskExceededExecutionTime model) {
		// Matches by taskId alone, so two models with the same taskId select the same rows
		// whatever their dateAndTime.
		return new Criteria("taskId", model.getTaskId());
	}

	@Override
	protected TaskExceededExecutionTime readFromCursor(Cursor cursor) {
		TaskExceededExecutionTime model = new TaskExceededExecutionTime();

		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		model.setDateAndTime(cursor.getString(cursor.getColumnIndex("dateAndTime")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setTimeAlreadyExceeded(cursor.getInt(cursor.getColumnIndex("timeAlreadyExceeded")) == 1);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskExceededExecutionTime model, ContentValues values) {
		values.put("taskId", model.getTaskId());
		values.put("dateAndTime", model.getDateAndTime());
		// The boolean put here is what the == 1 test in readFromCursor reads back.
		values.put("timeAlreadyExceeded", model.isTimeAlreadyExceeded());
	}
}
