/*
 * Converts MasterGroup objects to and from MASTERGROUP rows for the generic DAO base, matching a
 * row by id. It mirrors ItemGroupDAO's mapping and ordering, minus the link to a parent group.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.MasterGroup;

/**
 * Maps MasterGroup rows (the groups above the item groups) of the MASTERGROUP table. Master groups
 * are listed by exhibitionOrder, then description.
 */
public class MasterGroupDAO extends DAO<MasterGroup> {

	public MasterGroupDAO(Context context) {
		super("MASTERGROUP", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(MasterGroup masterGroup) {
		return new Criteria("id", masterGroup.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// exhibitionOrder decides first and description only breaks ties, the same listing order
		// as the item groups.
		return new String[] { "exhibitionOrder", "description" };
	}

	@Override
	protected MasterGroup readFromCursor(Cursor cursor) {
		MasterGroup masterGroup = new MasterGroup();

		masterGroup.setId(cursor.getLong(cursor.getColumnIndex("id")));
		masterGroup.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		masterGroup.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		masterGroup.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		masterGroup.setExhibitionOrder(cursor.getInt(cursor.getColumnIndex("exhibitionOrder")));

		return masterGroup;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MasterGroup masterGroup, ContentValues values) {
		// Written even when 0, so a master group is stored under the model's id and the database
		// never assigns one.
		values.put("id", masterGroup.getId());
		values.put("description", masterGroup.getDescription());
		values.put("urlIconDownload", masterGroup.getUrlIconDownload());
		values.put("alternativeId", masterGroup.getAlternativeId());
		values.put("exhibitionOrder", masterGroup.getExhibitionOrder());
	}
}
