/*
 * Reads and writes the entries of custom entities, each tied to its entity by customEntityId. It
 * offers lookups by entity, by entity and alternative id together, and by a list of ids. Every
 * lookup goes through the base retrieve, with description as the order column.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

/**
 * The entries of the custom entities (CUSTOMENTITYENTRY), each with an alternative id and a
 * description; the values of their custom fields are kept by CustomFieldValueDAO.
 */
public class CustomEntityEntryDAO extends DAO<CustomEntityEntry> {

	public CustomEntityEntryDAO(Context context) {
		super("CUSTOMENTITYENTRY", context);
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntityId(long customEntityId) {
		return retrieve(new Criteria("customEntityId", customEntityId));
	}

	public DataResult<CustomEntityEntry> retrieveByCustomEntityIdAndAlternativeId(long customEntityId, String alternativeId) {
		// Both conditions must hold, so an alternative id only picks out an entry within one
		// entity; an entry with the same alternative id in another entity is not returned.
		return retrieve(new Criteria("customEntityId", customEntityId).and("alternativeId", alternativeId));
	}

	public DataResult<CustomEntityEntry> retrieveByIds(List<Long> ids) {
		// Fetches many entries in one query instead of one lookup per id.
		return retrieve(new Criteria("id", "IN", ids));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(CustomEntityEntry customEntityEntry) {
		return new Criteria("id", customEntityEntry.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Entries sort by description, not by id or alternative id.
		return new String[] { "description" };
	}

	@Override
	protected CustomEntityEntry readFromCursor(Cursor cursor) {
		CustomEntityEntry customEntityEntry = new CustomEntityEntry();

		customEntityEntry.setId(cursor.getLong(cursor.getColumnIndex("id")));
		customEntityEntry.setCustomEntityId(cursor.getLong(cursor.getColumnIndex("customEntityId")));
		customEntityEntry.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		customEntityEntry.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		return customEntityEntry;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(CustomEntityEntry customEntityEntry, ContentValues values) {
		// The id is always written, so it comes from the model rather than from the database.
		values.put("id", customEntityEntry.getId());
		values.put("customEntityId", customEntityEntry.getCustomEntityId());
		values.put("alternativeId", customEntityEntry.getAlternativeId());
		values.put("description", customEntityEntry.getDescription());
	}
}
