package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskType;

/**
 * Maps TaskType rows of the TASKTYPE table, matched by the server's centralId: the nonconformities
 * a type controls (early or late start and end) and whether its tasks have a chat.
 */
public class TaskTypeDAO extends DAO<TaskType> {

	public TaskTypeDAO(Context context) {
		super("TASKTYPE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskType taskType) {
		// Compared by the server's centralId; this table has no local id column.
		return new Criteria("centralId", taskType.getCentralId());
	}

	@Override
	protected TaskType readFromCursor(Cursor cursor) {
		TaskType taskType = new TaskType();

		taskType.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
		taskType.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		// alternativeId is text and is kept apart from centralId; it plays no part in matching.
		taskType.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		taskType.setHasEarlyStart(cursor.getInt(cursor.getColumnIndex("hasEarlyStart")) == 1);
		taskType.setHasLateStart(cursor.getInt(cursor.getColumnIndex("hasLateStart")) == 1);
		taskType.setHasEarlyEnd(cursor.getInt(cursor.getColumnIndex("hasEarlyEnd")) == 1);
		taskType.setHasLateEnd(cursor.getInt(cursor.getColumnIndex("hasLateEnd")) == 1);
		taskType.setEnableChat(cursor.getInt(cursor.getColumnIndex("enableChat")) == 1);

		return taskType;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskType taskType, ContentValues values) {
		values.put("centralId", taskType.getCentralId());
		values.put("description", taskType.getDescription());
		values.put("alternativeId", taskType.getAlternativeId());
		// The flags are put as booleans and come back through readFromCursor's == 1.
		values.put("hasEarlyStart", taskType.isHasEarlyStart());
		values.put("hasLateStart", taskType.isHasLateStart());
		values.put("hasEarlyEnd", taskType.isHasEarlyEnd());
		values.put("hasLateEnd", taskType.isHasLateEnd());
		values.put("enableChat", taskType.isEnableChat());
	}
}
