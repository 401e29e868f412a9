/*
 * Maps DASHBOARD rows to Dashboard objects and back, while the DAO base class runs the SQL. A row
 * is found by its id, and every list read by criteria or in full is sorted by description.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Dashboard;

/**
 * The dashboards the agent may open (DASHBOARD): a description, a type and the URL to show.
 */
public class DashboardDAO extends DAO<Dashboard> {

	public DashboardDAO(Context context) {
		super("DASHBOARD", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Dashboard model) {
		// createOrUpdate counts the rows with this id to decide between update and create.
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "description" };
	}

	@Override
	protected Dashboard readFromCursor(Cursor cursor) {
		Dashboard model = new Dashboard();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		model.setType(cursor.getInt(cursor.getColumnIndex("type")));
		model.setUrl(cursor.getString(cursor.getColumnIndex("url")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Dashboard model, ContentValues values) {
		// Because id is among the values, create keeps the dashboard's own id and does not set the
		// generated row id back on it.
		values.put("id", model.getId());
		values.put("description", model.getDescription());
		values.put("type", model.getType());
		values.put("url", model.getUrl());
	}
}
