package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.LocationField;

/**
 * The location fields the agent may edit (LOCATIONFIELD), numbered by fieldId. Their values on
 * each location are kept by LocationFieldValueDAO.
 */
public class LocationFieldDAO extends DAO<LocationField> {

	/**
	 * Fields are read from and written to the LOCATIONFIELD table.
	 */
	public LocationFieldDAO(Context context) {
		super("LOCATIONFIELD", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationField model) {
		// Fields are matched by fieldId, not by the local id, so a field with the same number
		// updates the existing row.
		return new Criteria("fieldId", model.getFieldId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Listed by fieldId.
		return new String[] { "fieldId" };
	}

	@Override
	protected LocationField readFromCursor(Cursor cursor) {
		LocationField model = new LocationField();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setFieldId(cursor.getInt(cursor.getColumnIndex("fieldId")));
		model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		// A field also keeps a value of its own, next to the per-location values in
		// LOCATIONFIELDVALUE.
		model.setValue(cursor.getString(cursor.getColumnIndex("value")));
		model.setValueDescription(cursor.getString(cursor.getColumnIndex("valueDescription")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")) == 1);
		model.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationField model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("fieldId", model.getFieldId());
		values.put("label", model.getLabel());
		values.put("value", model.getValue());
		values.put("valueDescription", model.getValueDescription());
		// ContentValues binds booleans as 1 or 0, which matches the "== 1" reads above.
		values.put("mandatory", model.isMandatory());
		values.put("active", model.isActive());
	}
}
