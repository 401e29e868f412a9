/*
 * Stores RetroalimentationRollback records in RETROALIMENTATIONROLLBACK through the generic DAO
 * base class and adds lookups by where a change came from. Each record holds an entity type, a
 * record id, a custom field id, a reverse operator and a section field value. It also holds the
 * activity historical, section, item and duplicate-item ids used to find it. Callers can fetch the
 * records of one item or of a whole section, or delete everything for one activity historical;
 * rows come back in id order.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.RetroalimentationRollback;

/**
 * Changes made by retroalimentations, kept so they can be undone (RETROALIMENTATIONROLLBACK),
 * found by the activity historical, section and item they came from.
 */
public class RetroalimentationRollbackDAO extends DAO<RetroalimentationRollback> {

	public RetroalimentationRollbackDAO(Context context) {
		super("RETROALIMENTATIONROLLBACK", context);
	}

	/**
	 * All four ids must match. groupingDuplicateItemId tells apart copies of the same item: for
	 * item 9 in section 3 of historical 40, duplicate ids 0 and 1 give two separate result sets.
	 */
	public DataResult<RetroalimentationRollback> retrieveByActivityHistoricalSectionAndItem(long activityHistoricalId, long sectionId,
			long itemId, long groupingDuplicateItemId) {
		return retrieve(new Criteria("activityHistoricalId", activityHistoricalId).and("sectionId", sectionId).and("itemId", itemId)
				.and("groupingDuplicateItemId", groupingDuplicateItemId));
	}

	/**
	 * Leaves out the item and duplicate ids, so it returns the records of every item of that
	 * section in that historical.
	 */
	public DataResult<RetroalimentationRollback> retrieveByActivityHistoricalAndSection(long activityHistoricalId, long sectionId) {
		return retrieve(new Criteria("activityHistoricalId", activityHistoricalId).and("sectionId", sectionId));
	}

	/**
	 * Removes every record of the historical, whatever its section or item.
	 */
	public DataResult<RetroalimentationRollback> deleteByActivityHistorical(long activityHistoricalId) {
		return delete(new Criteria("activityHistoricalId", activityHistoricalId));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(RetroalimentationRollback model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected RetroalimentationRollback readFromCursor(Cursor cursor) {
		RetroalimentationRollback model = new RetroalimentationRollback();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setEntityType(cursor.getInt(cursor.getColumnIndex("entityType")));
		model.setRecordId(cursor.getLong(cursor.getColumnIndex("recordId")));
		model.setCustomFieldId(cursor.getLong(cursor.getColumnIndex("customFieldId")));
		// reverseOperator and sectionFieldValue are read as strings and passed through without
		// parsing.
		model.setReverseOperator(cursor.getString(cursor.getColumnIndex("reverseOperator")));
		model.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		model.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		model.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		model.setGroupingDuplicateItemId(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItemId")));
		model.setSectionFieldValue(cursor.getString(cursor.getColumnIndex("sectionFieldValue")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(RetroalimentationRollback model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("entityType", model.getEntityType());
		values.put("recordId", model.getRecordId());
		values.put("customFieldId", model.getCustomFieldId());
		values.put("reverseOperator", model.getReverseOperator());
		values.put("activityHistoricalId", model.getActivityHistoricalId());
		values.put("sectionId", model.getSectionId());
		values.put("itemId", model.getItemId());
		values.put("groupingDuplicateItemId", model.getGroupingDuplicateItemId());
		values.put("sectionFieldValue", model.getSectionFieldValue());
	}
}
