/*
 * Maps ENABLEDACTIVITY rows, each an id and a description, to EnabledActivity objects. The DAO
 * base class runs the SQL and sorts every list it reads by criteria or in full by description.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.EnabledActivity;

/**
 * Activities enabled for the agent (ENABLEDACTIVITY).
 */
public class EnabledActivityDAO extends DAO<EnabledActivity> {

	public EnabledActivityDAO(Context context) {
		super("ENABLEDACTIVITY", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(EnabledActivity model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "description" };
	}

	@Override
	protected EnabledActivity readFromCursor(Cursor cursor) {
		EnabledActivity model = new EnabledActivity();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(EnabledActivity model, ContentValues values) {
		// With id among the values, create keeps the object's id and does not set the generated
		// row id back on it.
		values.put("id", model.getId());
		values.put("description", model.getDescription());
	}
}
