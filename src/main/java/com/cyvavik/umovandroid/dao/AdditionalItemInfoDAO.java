/*
 * Maps rows that attach a text to an item within a section and a location to AdditionalItemInfo
 * and back. Rows are matched by id and listed in id order.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.AdditionalItemInfo;

/**
 * Additional information about an item in a section at a location (ADDITIONALITEMINFO), shown with
 * the item as its additionalInfo.
 */
public class AdditionalItemInfoDAO extends DAO<AdditionalItemInfo> {

	public AdditionalItemInfoDAO(Context context) {
		super("ADDITIONALITEMINFO", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(AdditionalItemInfo model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected AdditionalItemInfo readFromCursor(Cursor cursor) {
		AdditionalItemInfo model = new AdditionalItemInfo();

		// The three link ids are read as longs and info as text; both directions use the same five
		// column names.
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
		model.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		model.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		model.setInfo(cursor.getString(cursor.getColumnIndex("info")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(AdditionalItemInfo model, ContentValues values) {
		// The id is always written, so each model must carry its id before it is saved.
		values.put("id", model.getId());
		values.put("locationId", model.getLocationId());
		values.put("sectionId", model.getSectionId());
		values.put("itemId", model.getItemId());
		values.put("info", model.getInfo());
	}
}
