/*
 * Maps LocationType objects, an id and a description, to LOCATIONTYPE rows, matched by id and
 * listed alphabetically by description.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.LocationType;

/**
 * Types of location (LOCATIONTYPE).
 */
public class LocationTypeDAO extends DAO<LocationType> {

	public LocationTypeDAO(Context context) {
		super("LOCATIONTYPE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationType model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Only description sorts, so types with equal descriptions come back in no defined order.
		return new String[] { "description" };
	}

	@Override
	protected LocationType readFromCursor(Cursor cursor) {
		LocationType model = new LocationType();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationType model, ContentValues values) {
		// Written even when 0, so a type is stored under the model's id and not under one the
		// database assigns.
		values.put("id", model.getId());
		values.put("description", model.getDescription());
	}
}
