/*
 * Maps SectionItemGroup links between a section and an item group to rows of SECTIONITEMGROUP
 * through the generic DAO base class, matching each by id and writing that id as given.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.SectionItemGroup;

/**
 * The item groups linked to each section (SECTIONITEMGROUP).
 */
public class SectionItemGroupDAO extends DAO<SectionItemGroup> {

	public SectionItemGroupDAO(Context context) {
		super("SECTIONITEMGROUP", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SectionItemGroup model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Only sectionId is given, so groups of the same section have no set order among
		// themselves.
		return new String[] { "sectionId" };
	}

	@Override
	protected SectionItemGroup readFromCursor(Cursor cursor) {
		SectionItemGroup model = new SectionItemGroup();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		model.setItemGroupId(cursor.getLong(cursor.getColumnIndex("itemGroupId")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SectionItemGroup model, ContentValues values) {
		// The same three columns read in readFromCursor are written here; the id is never left for
		// the database to assign.
		values.put("id", model.getId());
		values.put("sectionId", model.getSectionId());
		values.put("itemGroupId", model.getItemGroupId());
	}
}
