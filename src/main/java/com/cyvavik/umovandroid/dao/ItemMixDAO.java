package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ItemMix;

/**
 * Item mixes (ITEMMIX): each row puts an item in a mix at a position (ordination).
 */
public class ItemMixDAO extends DAO<ItemMix> {

	public ItemMixDAO(Context context) {
		super("ITEMMIX", context);
	}

	/**
	 * One row per item group of the mix's items; columns: count, item group id, master group id.
	 * The caller closes the cursor.
	 */
	public Cursor countFromItemGroup(long mixId) {
		// The inner join leaves out mix rows whose item has no ITEM row. count(1) counts mix rows,
		// so an item listed twice counts twice. masterGroupId comes from one row of each group,
		// which is exact only if all items of a group share a master group.
		return getCursorFromSQL("select count(1), I.groupId, I.masterGroupId from ITEMMIX IM, ITEM I " +
				"where IM.mixId = ? and IM.itemId = I.id group by I.groupId", new Object[] { mixId });
	}

	/**
	 * One row per master group of the mix's items; columns: count, item group id, master group id.
	 * The caller closes the cursor.
	 */
	public Cursor countFromMasterGroup(long mixId) {
		// Grouped by master group, so the groupId column comes from one arbitrary item of each
		// master group. It is not a list of that master group's groups.
		return getCursorFromSQL("select count(1), I.groupId, I.masterGroupId from ITEMMIX IM, ITEM I " +
				"where IM.mixId = ? and IM.itemId = I.id group by I.masterGroupId", new Object[] { mixId });
	}

	public boolean itemContainsInItemMix(long mixId, long itemId) {
		// True when at least one row links this item to the mix.
		return getRecordsCount(new Criteria("mixId", mixId).and("itemId", itemId)) > 0;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ItemMix itemMix) {
		// Rows are matched by mix and item, not by id, so the same item is only ever one row per
		// mix.
		return new Criteria("mixId", itemMix.getMixId()).and("itemId", itemMix.getItemId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "mixId", "ordination" };
	}

	@Override
	protected ItemMix readFromCursor(Cursor cursor) {
		ItemMix itemMix = new ItemMix();

		itemMix.setId(cursor.getLong(cursor.getColumnIndex("id")));
		itemMix.setMixId(cursor.getLong(cursor.getColumnIndex("mixId")));
		itemMix.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		itemMix.setOrdination(cursor.getInt(cursor.getColumnIndex("ordination")));

		return itemMix;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ItemMix itemMix, ContentValues values) {
		// The id is always written, 0 included.
		values.put("id", itemMix.getId());
		values.put("mixId", itemMix.getMixId());
		values.put("itemId", itemMix.getItemId());
		values.put("ordination", itemMix.getOrdination());
	}
}
