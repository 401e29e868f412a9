package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;

/**
 * Geocoordinates captured for activity executions, kept in GEOPOSITIONHISTORICAL. A row is tied
 * to its activity historical by the identifier; it is sent after its activity is complete and
 * has been synchronized, and deleted once the server accepted it.
 */
public class GeoPositionHistoricalDAO extends DAO<GeoPositionHistorical> {

	/**
	 * Every query of this DAO reads and writes the GEOPOSITIONHISTORICAL table.
	 */
	public GeoPositionHistoricalDAO(Context context) {
		super("GEOPOSITIONHISTORICAL", context);
	}

	/**
	 * Marks every capture still in progress as finished, e.g. when the application starts again
	 * after a capture was interrupted.
	 */
	public DataResult<GeoPositionHistorical> setAllToNotOnGoing() {
		// ContentValues binds a boolean as 1 or 0, which matches the "== 1" reads in
		// readFromCursor.
		ContentValues values = new ContentValues();
		values.put("onGoing", false);
		return update(values, new Criteria("onGoing", true));
	}

	/**
	 * Moves every capture recorded under the local task id to the task's central id.
	 * activityTaskId is left as it was.
	 */
	public DataResult<GeoPositionHistorical> replaceTaskIdWithCentralId(long taskId, long centralId) {
		ContentValues values = new ContentValues();
		values.put("taskId", centralId);
		return update(values, new Criteria("taskId", taskId));
	}

	/**
	 * Removes every capture with this identifier, not just the first one.
	 */
	public DataResult<GeoPositionHistorical> deleteByIdentifier(String identifier) {
		return delete(new Criteria("identifier", identifier));
	}

	/**
	 * ids is a comma-separated list of the ids to delete, e.g. "3,7,9".
	 */
	public DataResult<GeoPositionHistorical> deleteByIds(String ids) {
		return delete(new Criteria("id", "IN", ids));
	}

	/**
	 * Finished captures of completed activities, which wait to be sent.
	 */
	public int getHistoricalsToSendCount() {
		return getRecordsCount(new Criteria("activityComplete", true).and("onGoing", false));
	}

	/**
	 * Finished captures whose activities were already synchronized, in the order they were
	 * recorded.
	 */
	public DataResult<GeoPositionHistorical> retrieveHistoricalsToSend() {
		return retrieve(new Criteria("activitySynchronized", true).and("onGoing", false));
	}

	/**
	 * Only rows whose geocoordinateValid is exactly 1 are counted. A 0 or any other value is left
	 * out.
	 */
	public int getValidCoordinatesCountByIdentifier(String identifier) {
		return getRecordsCount(new Criteria("identifier", identifier).and("geocoordinateValid", 1));
	}

	/**
	 * The first capture recorded for the activity historical with this identifier, or null when
	 * there is none.
	 */
	public GeoPositionHistorical retrieveByIdentifier(String identifier) {
		return retrieve(new Criteria("identifier", identifier)).getFirstElementFromQueryResult();
	}

	public DataResult<GeoPositionHistorical> retrieveByTask(long taskId) {
		return retrieve(new Criteria("taskId", taskId));
	}

	/**
	 * Applies to every capture with this identifier.
	 */
	public DataResult<GeoPositionHistorical> updateToActivityCompleteByIdentifier(String identifier, boolean activityComplete) {
		ContentValues values = new ContentValues();
		values.put("activityComplete", activityComplete);
		return update(values, new Criteria("identifier", identifier));
	}

	/**
	 * Runs before the coordinates are sent: the captures of completed activities may go now,
	 * because their activities were sent first.
	 */
	public void markCompletedActivitiesAsSynchronized() {
		// Also flags rows that are already synchronized. The update's result is not returned, so a
		// failure goes unnoticed here.
		ContentValues values = new ContentValues();
		values.put("activitySynchronized", true);
		update(values, new Criteria("activityComplete", true));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(GeoPositionHistorical object) {
		// A capture is matched by its local id alone. Two captures with the same identifier stay
		// separate rows.
		return new Criteria("id", object.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Retrievals come back in id order. The "first" capture in retrieveByIdentifier and the
		// recorded order in retrieveHistoricalsToSend both rest on this.
		return new String[] { "id" };
	}

	@Override
	protected GeoPositionHistorical readFromCursor(Cursor cursor) {
		GeoPositionHistorical model = new GeoPositionHistorical();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
		model.setAction(cursor.getInt(cursor.getColumnIndex("action")));
		model.setActivityTaskId(cursor.getLong(cursor.getColumnIndex("activityTaskId")));
		model.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		model.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		model.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		model.setLocationLatitude(cursor.getDouble(cursor.getColumnIndex("locationLatitude")));
		model.setLocationLongitude(cursor.getDouble(cursor.getColumnIndex("locationLongitude")));
		model.setDate(cursor.getString(cursor.getColumnIndex("date")));
		model.setHour(cursor.getString(cursor.getColumnIndex("hour")));
		model.setObservation(cursor.getString(cursor.getColumnIndex("observation")));
		model.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setOnGoing(cursor.getInt(cursor.getColumnIndex("onGoing")) == 1);
		// Unlike onGoing, these three flags are passed through as raw ints, so any stored value
		// reaches the model unchanged.
		model.setHasGPS(cursor.getInt(cursor.getColumnIndex("hasGPS")));
		model.setGpsEnabled(cursor.getInt(cursor.getColumnIndex("gpsEnabled")));
		model.setNetworkEnabled(cursor.getInt(cursor.getColumnIndex("networkEnabled")));
		model.setActivityComplete(cursor.getInt(cursor.getColumnIndex("activityComplete")) == 1);
		model.setPhoneBatteryLevel(cursor.getInt(cursor.getColumnIndex("phoneBatteryLevel")));
		model.setNumberOfRetries(cursor.getInt(cursor.getColumnIndex("numberOfRetries")));
		model.setActivitySynchronized(cursor.getInt(cursor.getColumnIndex("activitySynchronized")) == 1);
		model.setPrecision(cursor.getLong(cursor.getColumnIndex("precision")));
		model.setDistanceLastGeocoordinate(cursor.getDouble(cursor.getColumnIndex("distanceLastGeocoordinate")));
		model.setDistanceLastExecution(cursor.getDouble(cursor.getColumnIndex("distanceLastExecution")));
		// Kept as an int. getValidCoordinatesCountByIdentifier counts a coordinate as valid only
		// when this is 1.
		model.setGeocoordinateValid(cursor.getInt(cursor.getColumnIndex("geocoordinateValid")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(GeoPositionHistorical model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("identifier", model.getIdentifier());
		values.put("action", model.getAction());
		values.put("activityTaskId", model.getActivityTaskId());
		values.put("taskId", model.getTaskId());
		values.put("latitude", model.getLatitude());
		values.put("longitude", model.getLongitude());
		values.put("locationLatitude", model.getLocationLatitude());
		values.put("locationLongitude", model.getLocationLongitude());
		values.put("date", model.getDate());
		values.put("hour", model.getHour());
		values.put("observation", model.getObservation());
		values.put("provider", model.getProvider());
		values.put("onGoing", model.isOnGoing());
		values.put("hasGPS", model.getHasGPS());
		values.put("gpsEnabled", model.getGpsEnabled());
		values.put("networkEnabled", model.getNetworkEnabled());
		values.put("activityComplete", model.isActivityComplete());
		values.put("phoneBatteryLevel", model.getPhoneBatteryLevel());
		values.put("numberOfRetries", model.getNumberOfRetries());
		values.put("activitySynchronized", model.isActivitySynchronized());
		values.put("precision", model.getPrecision());
		values.put("distanceLastGeocoordinate", model.getDistanceLastGeocoordinate());
		values.put("distanceLastExecution", model.getDistanceLastExecution());
		values.put("geocoordinateValid", model.getGeocoordinateValid());
	}
}
