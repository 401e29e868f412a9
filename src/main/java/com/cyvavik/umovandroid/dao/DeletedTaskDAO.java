/*
 * Keeps the tasks the server deleted as pairs of taskId and locationId, while the DAO base class
 * runs the SQL. A row is found by its taskId, and lists come back unordered because no order
 * columns are given.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DeletedTask;

/**
 * Tasks deleted on the server (DELETEDTASKS), with their locations.
 */
public class DeletedTaskDAO extends DAO<DeletedTask> {

	public DeletedTaskDAO(Context context) {
		super("DELETEDTASKS", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(DeletedTask model) {
		// update, delete and createOrUpdate act on every row with this taskId, whatever its
		// locationId.
		return new Criteria("taskId", model.getTaskId());
	}

	@Override
	protected DeletedTask readFromCursor(Cursor cursor) {
		DeletedTask model = new DeletedTask();

		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		model.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(DeletedTask model, ContentValues values) {
		values.put("taskId", model.getTaskId());
		values.put("locationId", model.getLocationId());
	}
}
