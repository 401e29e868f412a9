/*
 * Maps custom entity rows, which hold only an id and a description, to CustomEntity and back,
 * matching rows by id.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;

/**
 * Custom entities (CUSTOMENTITY) defined on the server; their entries are kept by
 * CustomEntityEntryDAO.
 */
public class CustomEntityDAO extends DAO<CustomEntity> {

	public CustomEntityDAO(Context context) {
		super("CUSTOMENTITY", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(CustomEntity model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Entities are listed in description order rather than by id.
		return new String[] { "description" };
	}

	@Override
	protected CustomEntity readFromCursor(Cursor cursor) {
		CustomEntity model = new CustomEntity();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(CustomEntity model, ContentValues values) {
		// Only these two columns are written, and the id always comes from the model.
		values.put("id", model.getId());
		values.put("description", model.getDescription());
	}
}
