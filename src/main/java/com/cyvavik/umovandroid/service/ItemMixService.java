package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.ItemMixDAO;
import com.cyvavik.umovandroid.model.ItemMix;

/**
 * Item mixes: lists of items (ITEMMIX) that a section shows instead of its whole item base.
 */
public class ItemMixService extends CrudService<ItemMix> {

	private final ItemMixDAO dao;

	public ItemMixService(Context context) {
		super(new ItemMixDAO(context));
		// Keeps the DAO typed as ItemMixDAO for the mix queries the generic CRUD methods don't
		// offer.
		this.dao = (ItemMixDAO) getDAO();
	}

	/**
	 * Item count of the mix per item group; columns: count, item group id, master group id.
	 */
	public Cursor countFromItemGroup(long mixId) {
		// The cursor is returned open; this method never closes it, so the caller has to.
		return dao.countFromItemGroup(mixId);
	}

	/**
	 * Item count of the mix per master group; columns: count, item group id, master group id.
	 */
	public Cursor countFromMasterGroup(long mixId) {
		return dao.countFromMasterGroup(mixId);
	}

	public boolean itemContainsInItemMix(long mixId, long itemId) {
		return dao.itemContainsInItemMix(mixId, itemId);
	}
}
