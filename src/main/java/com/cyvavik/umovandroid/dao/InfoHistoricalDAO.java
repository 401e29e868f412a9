/*
 * Stores device information records in INFOHISTORICAL through the generic DAO base: readFromCursor
 * turns one row into an InfoHistorical and setContentValuesToCreateOrUpdate writes a model back
 * under the same column names, so a column renamed in one of them must be renamed in the other.
 * Records are removed either all at once for one activity historical or by a list of sent ids, and
 * are read in id order.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.InfoHistorical;

import java.util.List;

/**
 * Device information recorded at login (moment 1) and when an activity finishes (moment 0), kept
 * in INFOHISTORICAL until the sync sends it.
 */
public class InfoHistoricalDAO extends DAO<InfoHistorical> {

	public InfoHistoricalDAO(Context context) {
		// The table name given here is the one every inherited query, update and delete of this
		// class runs against.
		super("INFOHISTORICAL", context);
	}

	public DataResult<InfoHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
		// Removes every record tied to the given activity historical, whatever its moment, so a
		// login record and a finish record sharing that id would both go.
		return delete(new Criteria("activityHistoricalId", activityHistoricalId));
	}

	/**
	 * Removes the records whose ids were sent.
	 */
	public DataResult<InfoHistorical> deleteSentHistoricals(List<Long> sentHistoricalIds) {
		// Uses an IN comparison on id, so only the listed rows go and records added after the list
		// was built stay for the next send.
		return delete(new Criteria("id", "IN", sentHistoricalIds));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(InfoHistorical object) {
		// A record is matched to its row by id alone.
		return new Criteria("id", object.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Rows come back sorted by ascending id.
		return new String[] { "id" };
	}

	@Override
	protected InfoHistorical readFromCursor(Cursor cursor) {
		InfoHistorical model = new InfoHistorical();

		// Each value is looked up by column name; a column absent from the cursor makes
		// getColumnIndex return -1 and the read fails.
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
		model.setMoment(cursor.getInt(cursor.getColumnIndex("moment")));
		model.setPlatformAPILevel(cursor.getString(cursor.getColumnIndex("platformAPILevel")));
		model.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
		model.setImei(cursor.getString(cursor.getColumnIndex("imei")));
		// Battery and signal levels are kept as text, not numbers, and are read back with
		// getString.
		model.setBatteryLevel(cursor.getString(cursor.getColumnIndex("batteryLevel")));
		model.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndex("deviceSerialNumber")));
		model.setDeviceManufacturer(cursor.getString(cursor.getColumnIndex("deviceManufacturer")));
		model.setDeviceModel(cursor.getString(cursor.getColumnIndex("deviceModel")));
		model.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
		model.setSignalLevel(cursor.getString(cursor.getColumnIndex("signalLevel")));
		// The sync counter is the only field besides the ids that is read as a long.
		model.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		model.setDateAndTime(cursor.getString(cursor.getColumnIndex("dateAndTime")));
		model.setPlatformVersion(cursor.getString(cursor.getColumnIndex("platformVersion")));
		model.setIccid(cursor.getString(cursor.getColumnIndex("iccid")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setGpsEnabled(cursor.getInt(cursor.getColumnIndex("gpsEnabled")) == 1);
		model.setNetworkEnabled(cursor.getInt(cursor.getColumnIndex("networkEnabled")) == 1);
		model.setStatusGooglePlayServices(cursor.getString(cursor.getColumnIndex("statusGooglePlayServices")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(InfoHistorical model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			// A nonzero id is written so the row keeps the id the model already has.
			values.put("id", model.getId());
		}
		values.put("activityHistoricalId", model.getActivityHistoricalId());
		values.put("moment", model.getMoment());
		values.put("platformAPILevel", model.getPlatformAPILevel());
		values.put("imsi", model.getImsi());
		values.put("imei", model.getImei());
		values.put("batteryLevel", model.getBatteryLevel());
		values.put("deviceSerialNumber", model.getDeviceSerialNumber());
		values.put("deviceManufacturer", model.getDeviceManufacturer());
		values.put("deviceModel", model.getDeviceModel());
		values.put("phoneNumber", model.getPhoneNumber());
		values.put("signalLevel", model.getSignalLevel());
		values.put("syncCounter", model.getSyncCounter());
		values.put("dateAndTime", model.getDateAndTime());
		values.put("platformVersion", model.getPlatformVersion());
		values.put("iccid", model.getIccid());
		// These two booleans go into ContentValues as Boolean and are stored as 1 or 0, which
		// readFromCursor turns back with its comparison to 1.
		values.put("gpsEnabled", model.isGpsEnabled());
		values.put("networkEnabled", model.isNetworkEnabled());
		values.put("statusGooglePlayServices", model.getStatusGooglePlayServices());
	}
}
