package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeocoordinateCapturePolicy;

/**
 * Periods of the week in which geocoordinates may be captured: a day of the week (as
 * Calendar.DAY_OF_WEEK, 1 for Sunday) with a start and an end time.
 */
public class GeocoordinateCapturePolicyDAO extends DAO<GeocoordinateCapturePolicy> {

	/**
	 * Policies are read from GEOCOORDINATECAPTUREPOLICY.
	 */
	public GeocoordinateCapturePolicyDAO(Context context) {
		super("GEOCOORDINATECAPTUREPOLICY", context);
	}

	/**
	 * currentDayOfWeek must use the dayOfWeek numbering, where 1 is Sunday. A day with no rows
	 * gives an empty result.
	 */
	public DataResult<GeocoordinateCapturePolicy> getCurrentDayOfWeekPolicies(int currentDayOfWeek) {
		return retrieve(new Criteria("dayOfWeek", currentDayOfWeek));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(GeocoordinateCapturePolicy object) {
		return new Criteria("id", object.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// The times are read as text. If they are stored as text they sort character by character,
		// so "9:00" lands after "10:00". They sort by time only when zero-padded, e.g. "09:00".
		return new String[] { "dayOfWeek", "startTime" };
	}

	@Override
	protected GeocoordinateCapturePolicy readFromCursor(Cursor cursor) {
		GeocoordinateCapturePolicy model = new GeocoordinateCapturePolicy();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDayOfWeek(cursor.getInt(cursor.getColumnIndex("dayOfWeek")));
		model.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		model.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(GeocoordinateCapturePolicy model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		// Only the day and the two times are stored; nothing else limits a period.
		values.put("dayOfWeek", model.getDayOfWeek());
		values.put("startTime", model.getStartTime());
		values.put("endTime", model.getEndTime());
	}
}
