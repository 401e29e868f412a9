/*
 * Maps TaskField models to TASKFIELD rows. A field is identified by the pair taskId and fieldId,
 * not by its row id, and reads are ordered by that same pair. The editable, mandatory and
 * showOnView flags go through ContentValues as booleans and come back by the == 1 test.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TaskField;

/**
 * The fields of each task (TASKFIELD), numbered by fieldId; rows of task 0 are the filters of the
 * tasks screen.
 */
public class TaskFieldDAO extends DAO<TaskField> {

	public TaskFieldDAO(Context context) {
		super("TASKFIELD", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TaskField model) {
		// Both columns must match: field 3 of task 10 and field 3 of task 11 are distinct rows.
		return new Criteria("taskId", model.getTaskId()).and("fieldId", model.getFieldId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// The ordering columns, most significant first: rows (11,1), (10,2), (10,1) as (taskId,
		// fieldId) come out as (10,1), (10,2), (11,1).
		return new String[] { "taskId", "fieldId" };
	}

	@Override
	protected TaskField readFromCursor(Cursor cursor) {
		TaskField model = new TaskField();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		// fieldId is read as an int, while id and taskId are longs.
		model.setFieldId(cursor.getInt(cursor.getColumnIndex("fieldId")));
		model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		model.setValue(cursor.getString(cursor.getColumnIndex("value")));
		model.setDefaultValue(cursor.getString(cursor.getColumnIndex("defaultValue")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1);
		model.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")) == 1);
		model.setShowOnView(cursor.getInt(cursor.getColumnIndex("showOnView")) == 1);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TaskField model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("taskId", model.getTaskId());
		values.put("fieldId", model.getFieldId());
		values.put("label", model.getLabel());
		values.put("value", model.getValue());
		values.put("defaultValue", model.getDefaultValue());
		values.put("editable", model.isEditable());
		values.put("mandatory", model.isMandatory());
		values.put("showOnView", model.isShowOnView());
	}
}
