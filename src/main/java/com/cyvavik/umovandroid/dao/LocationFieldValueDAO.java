/*
 * Maps LocationFieldValue objects to LOCATIONFIELDVALUE rows. A row has no id of its own here: it
 * is identified by the pair of location id and field id, which both the matching criteria and the
 * ordering use.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.LocationFieldValue;

/**
 * The value of each location field on each location (LOCATIONFIELDVALUE).
 */
public class LocationFieldValueDAO extends DAO<LocationFieldValue> {

	public LocationFieldValueDAO(Context context) {
		super("LOCATIONFIELDVALUE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationFieldValue model) {
		// Both parts are needed: field 2 of location 5 and field 2 of location 8 are different
		// rows.
		return new Criteria("locationId", model.getLocationId()).and("fieldId", model.getFieldId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Values are grouped per location, each location's fields ascending by fieldId.
		return new String[] { "locationId", "fieldId" };
	}

	@Override
	protected LocationFieldValue readFromCursor(Cursor cursor) {
		LocationFieldValue model = new LocationFieldValue();

		model.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
		model.setFieldId(cursor.getInt(cursor.getColumnIndex("fieldId")));
		model.setValue(cursor.getString(cursor.getColumnIndex("value")));
		model.setValueDescription(cursor.getString(cursor.getColumnIndex("valueDescription")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationFieldValue model, ContentValues values) {
		// No id column is written, so this pair is all that ties a row to its location and field.
		values.put("locationId", model.getLocationId());
		values.put("fieldId", model.getFieldId());
		values.put("value", model.getValue());
		values.put("valueDescription", model.getValueDescription());
	}
}
