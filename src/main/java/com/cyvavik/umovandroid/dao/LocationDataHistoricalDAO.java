package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationDataHistorical;

import java.util.List;

/**
 * Locations edited or created on the device, kept in LOCATIONDATAHISTORICAL until the sync sends
 * them. A row carries the location's columns (as in LOCATION, read and written by LocationDAO)
 * next to its own id, sync counter, custom field values and whether a task is to be created for
 * a new location. A new location has centralId 0.
 */
public class LocationDataHistoricalDAO extends DAO<LocationDataHistorical> {

	private final LocationDAO locationDAO;

	public LocationDataHistoricalDAO(Context context) {
		super("LOCATIONDATAHISTORICAL", context);
		// LocationDAO only maps the location columns onto this table's cursor and values, so this
		// table must use LOCATION's column names.
		locationDAO = new LocationDAO(context);
	}

	public int getRecordsCountForLocationCentralId(long locationCentralId) {
		// A new location has centralId 0, so 0 counts the rows of all new locations together.
		return getRecordsCount(new Criteria("centralId", locationCentralId));
	}

	public DataResult<LocationDataHistorical> updateByLocationCentralId(LocationDataHistorical locationDataHistorical) {
		// Overwrites every row of that central id with this historical. With centralId 0, that is
		// every new location's row.
		return update(locationDataHistorical, new Criteria("centralId", locationDataHistorical.getLocation().getCentralId()));
	}

	public DataResult<LocationDataHistorical> deleteByLocationCentralId(long locationCentralId) {
		// With centralId 0 this removes the rows of all new locations.
		return delete(new Criteria("centralId", locationCentralId));
	}

	/**
	 * Removes the records whose ids were sent.
	 */
	public DataResult<LocationDataHistorical> deleteSentHistoricals(List<Long> sentHistoricalIds) {
		return delete(new Criteria("id", "IN", sentHistoricalIds));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(LocationDataHistorical object) {
		return new Criteria("id", object.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected LocationDataHistorical readFromCursor(Cursor cursor) {
		LocationDataHistorical model = new LocationDataHistorical();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		model.setCreateTaskToNewLocation(cursor.getInt(cursor.getColumnIndex("createTaskToNewLocation")) == 1);
		model.setCustomFieldsJson(cursor.getString(cursor.getColumnIndex("customFieldsJson")));

		// The id column is the historical's own; the location keeps no local id here.
		Location location = locationDAO.readFromCursor(cursor);
		location.setId(0);
		model.setLocation(location);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(LocationDataHistorical model, ContentValues values) {
		// The location's columns go in first and its id is dropped. Without the remove, the
		// location's id would stay in the id column whenever the historical's own id is 0.
		locationDAO.setContentValuesToCreateOrUpdate(model.getLocation(), values);
		values.remove("id");

		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("syncCounter", model.getSyncCounter());
		values.put("createTaskToNewLocation", model.isCreateTaskToNewLocation());
		values.put("customFieldsJson", model.getCustomFieldsJson());
	}
}
