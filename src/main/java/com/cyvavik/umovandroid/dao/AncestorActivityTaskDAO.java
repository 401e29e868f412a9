/*
 * Maps the ancestor links between two activities to AncestorActivityTask and back; these rows have
 * no id of their own.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.AncestorActivityTask;

/**
 * The ancestors of each activity (ANCESTORACTIVITYTASK): activities that must, or must not, have
 * been executed on the task before it, by type.
 */
public class AncestorActivityTaskDAO extends DAO<AncestorActivityTask> {

	public AncestorActivityTaskDAO(Context context) {
		super("ANCESTORACTIVITYTASK", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(AncestorActivityTask model) {
		// A row is identified by all three columns together, so the same pair of activities can be
		// stored once for each distinct type value.
		return new Criteria("activityTaskId", model.getActivityTaskId()).and("ancestorActivityTaskId", model.getAncestorActivityTaskId()).and("type", model.getType());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Rows of one activity sort together and then by ancestor; type plays no part in the
		// order.
		return new String[] { "activityTaskId", "ancestorActivityTaskId" };
	}

	@Override
	protected AncestorActivityTask readFromCursor(Cursor cursor) {
		AncestorActivityTask model = new AncestorActivityTask();

		model.setActivityTaskId(cursor.getLong(cursor.getColumnIndex("activityTaskId")));
		model.setAncestorActivityTaskId(cursor.getLong(cursor.getColumnIndex("ancestorActivityTaskId")));
		model.setType(cursor.getInt(cursor.getColumnIndex("type")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(AncestorActivityTask model, ContentValues values) {
		values.put("activityTaskId", model.getActivityTaskId());
		values.put("ancestorActivityTaskId", model.getAncestorActivityTaskId());
		// type is kept as a plain int, with no enum conversion.
		values.put("type", model.getType());
	}
}
