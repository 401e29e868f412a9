package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;

/**
 * The ids of the tasks received in the last sync (TASKCONFERENCE), sent back to the server to
 * confirm them.
 */
public class TaskConferenceDAO extends DAO<Long> {

	/**
	 * Stores bare task ids. The id is both the stored value and the key.
	 */
	public TaskConferenceDAO(Context context) {
		super("TASKCONFERENCE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Long taskId) {
		return new Criteria("taskId", taskId);
	}

	@Override
	protected Long readFromCursor(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex("taskId"));
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Long taskId, ContentValues values) {
		// The only column. Saving an id that is already there matches its row rather than adding
		// another.
		values.put("taskId", taskId);
	}
}
