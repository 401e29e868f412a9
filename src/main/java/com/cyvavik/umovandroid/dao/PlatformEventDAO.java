package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.PlatformEvent;

import java.util.List;

/**
 * Platform events of the ECA rules (PLATFORMEVENT), as the central server sends them.
 */
public class PlatformEventDAO extends DAO<PlatformEvent> {

	public PlatformEventDAO(Context context) {
		super("PLATFORMEVENT", context);
	}

	/**
	 * Deletes the events whose id is not in the list (every one when the list is empty).
	 */
	public DataResult<PlatformEvent> deleteNotIn(List<Long> ids) {
		// Keeps only the listed events. For example, with ids [3, 5] the rows 1, 2 and 4 are
		// deleted, and 3 and 5 stay.
		return delete(new Criteria("id", "NOT IN", ids));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(PlatformEvent model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected PlatformEvent readFromCursor(Cursor cursor) {
		PlatformEvent model = new PlatformEvent();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(PlatformEvent model, ContentValues values) {
		// The id is always written, because it comes from the server with the event.
		values.put("id", model.getId());
		values.put("description", model.getDescription());
	}
}
