/*
 * Stores link rows between a location id and an item id in LOCATIONITEM. Each link is identified
 * by its own id. Helpers delete all links of a location, find the id of one link, and test whether
 * a location has any link.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.LocationItem;

public class LocationItemDAO extends DAO<LocationItem> {

	public LocationItemDAO(Context context) {
		super("LOCATIONITEM", context);
	}

	public DataResult<LocationItem> deleteByLocationId(long locationId) {
		return delete(new Criteria("locationId",locationId));
	}

	/**
	 * Takes the first row matching both locationId and itemId and returns its id, or 0 when no row
	 * matches.
	 */
	public long getIdByLocationAndItem(long locationId, long itemId) {
		LocationItem model = retrieve(new Criteria("locationId", locationId).and("itemId", itemId)).getFirstElementFromQueryResult();
		return (model != null)? model.getId() : 0;
	}

	/**
	 * Counts matching rows with raw SQL and returns true only when the count is above zero.
	 */
	public boolean hasItemsOnLocation(long locationId) {
		return (getRecordsCountBySQL("select count(1) from LocationItem where locationId = " + locationId) > 0);
	}

	
	/**
	 * Links are matched by their local id.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationItem object) {
		return new Criteria("id", object.getId());
	}


	@Override
	protected LocationItem readFromCursor(Cursor cursor) {
		LocationItem model = new LocationItem();
		
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
		model.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		
		return model;	
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationItem locationItem, ContentValues values) {
		// The id is always written, including 0, unlike the DAOs that skip a zero id.
		values.put("id", locationItem.getId());
		values.put("locationId", locationItem.getLocationId());
		values.put("itemId", locationItem.getItemId());
	}

}
