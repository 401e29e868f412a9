package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SyncPackage;

/**
 * The packages received from the server (SYNCPACKAGE), kept in the order they arrived until they
 * are extracted.
 */
public class SyncPackageDAO extends DAO<SyncPackage> {

	public SyncPackageDAO(Context context) {
		super("SYNCPACKAGE", context);
	}

	/**
	 * With readOnlyImportantAttributes only the ids are read, so the packages' data (which may be
	 * large) stays in the database until each package is retrieved by itself.
	 */
	@Override
	public DataResult<SyncPackage> retrieveAll(boolean readOnlyImportantAttributes) {
		// The query selects only id, which is all readSimplifiedFromCursor reads. readFromCursor
		// would fail here on the absent data column.
		if (readOnlyImportantAttributes) {
			// Ordering by id keeps arrival order, the same order getOrderByCollumnNames gives the
			// full read.
			return doQueryBySQL("select id from SYNCPACKAGE order by id", null, 0, true);
		}
		return super.retrieveAll(false);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SyncPackage syncPackage) {
		return new Criteria("id", syncPackage.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected SyncPackage readSimplifiedFromCursor(Cursor cursor) {
		SyncPackage syncPackage = new SyncPackage();
		syncPackage.setId(cursor.getLong(cursor.getColumnIndex("id")));
		return syncPackage;
	}

	@Override
	protected SyncPackage readFromCursor(Cursor cursor) {
		SyncPackage syncPackage = new SyncPackage();
		syncPackage.setId(cursor.getLong(cursor.getColumnIndex("id")));
		// data is loaded whole, however large, so read the full package one at a time.
		syncPackage.setData(cursor.getString(cursor.getColumnIndex("data")));
		return syncPackage;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SyncPackage syncPackage, ContentValues values) {
		// An id of 0 is left out so the database assigns one, in arrival order.
		if (syncPackage.getId() != 0) {
			values.put("id", syncPackage.getId());
		}
		values.put("data", syncPackage.getData());
	}
}
