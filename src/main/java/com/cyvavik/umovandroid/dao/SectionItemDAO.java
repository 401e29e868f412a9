/*
 * Saves and loads the SectionItem links between sections and items in SECTIONITEM through the
 * generic DAO base class, matching each link by its own id and writing that id as given. Rows come
 * back grouped by section and, inside a section, by ordination.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.SectionItem;

/**
 * The items linked to each section (SECTIONITEM), with whether each is mandatory there and its
 * position.
 */
public class SectionItemDAO extends DAO<SectionItem> {

	public SectionItemDAO(Context context) {
		super("SECTIONITEM", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SectionItem model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// For rows (section 2, ordination 1), (section 1, ordination 5) and (section 1, ordination
		// 3), the order is 1/3, 1/5, 2/1.
		return new String[] { "sectionId", "ordination" };
	}

	@Override
	protected SectionItem readFromCursor(Cursor cursor) {
		SectionItem model = new SectionItem();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		model.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")) == 1);
		// ordination is an int position; duplicates within a section are not prevented here.
		model.setOrdination(cursor.getInt(cursor.getColumnIndex("ordination")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SectionItem model, ContentValues values) {
		values.put("id", model.getId());
		values.put("sectionId", model.getSectionId());
		values.put("itemId", model.getItemId());
		values.put("mandatory", model.isMandatory());
		values.put("ordination", model.getOrdination());
	}
}
