/*
 * Converts ItemGroup objects to and from ITEMGROUP rows for the generic DAO base, matching a row
 * by id. Unlike the historical DAOs, it writes the model's id even when it is 0, so ids always
 * come from the model.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ItemGroup;

/**
 * Maps ItemGroup rows (the subgroups of items, under a master group) of the ITEMGROUP table.
 * Groups are listed by exhibitionOrder, then description.
 */
public class ItemGroupDAO extends DAO<ItemGroup> {

	public ItemGroupDAO(Context context) {
		super("ITEMGROUP", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ItemGroup itemGroup) {
		return new Criteria("id", itemGroup.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// exhibitionOrder decides first; description only breaks ties, so two groups with order 1
		// are listed alphabetically before any group with order 2.
		return new String[] { "exhibitionOrder", "description" };
	}

	@Override
	protected ItemGroup readFromCursor(Cursor cursor) {
		ItemGroup itemGroup = new ItemGroup();

		itemGroup.setId(cursor.getLong(cursor.getColumnIndex("id")));
		itemGroup.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		// Each group keeps the id of the master group it belongs to.
		itemGroup.setMasterGroupId(cursor.getLong(cursor.getColumnIndex("masterGroupId")));
		itemGroup.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		itemGroup.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		itemGroup.setExhibitionOrder(cursor.getInt(cursor.getColumnIndex("exhibitionOrder")));

		return itemGroup;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ItemGroup itemGroup, ContentValues values) {
		// Written even when 0, so a group with id 0 is stored under id 0 and not under a
		// database-assigned id.
		values.put("id", itemGroup.getId());
		values.put("description", itemGroup.getDescription());
		values.put("masterGroupId", itemGroup.getMasterGroupId());
		values.put("urlIconDownload", itemGroup.getUrlIconDownload());
		values.put("alternativeId", itemGroup.getAlternativeId());
		values.put("exhibitionOrder", itemGroup.getExhibitionOrder());
	}
}
