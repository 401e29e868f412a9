/*
 * Maps rows that link an activity, a location and a mix, each by id, to ActivityLocationMix
 * objects and back. readFromCursor and setContentValuesToCreateOrUpdate use the same four column
 * names, so a model that is written and read again keeps all its ids.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityLocationMix;

/**
 * The mix of items of an activity at a location (ACTIVITYLOCATIONMIX), used by sections whose items
 * come from that relationship.
 */
public class ActivityLocationMixDAO extends DAO<ActivityLocationMix> {

	public ActivityLocationMixDAO(Context context) {
		super("ACTIVITYLOCATIONMIX", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ActivityLocationMix model) {
		// Only the id identifies a row here; the three link ids play no part in the match.
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected ActivityLocationMix readFromCursor(Cursor cursor) {
		ActivityLocationMix model = new ActivityLocationMix();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setActivityTaskId(cursor.getLong(cursor.getColumnIndex("activityTaskId")));
		model.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
		model.setMixId(cursor.getLong(cursor.getColumnIndex("mixId")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ActivityLocationMix model, ContentValues values) {
		// The id is always written, so the caller must supply it; unlike ConfirmReadMessageDAO,
		// nothing here leaves it for the database to assign.
		values.put("id", model.getId());
		values.put("activityTaskId", model.getActivityTaskId());
		values.put("locationId", model.getLocationId());
		values.put("mixId", model.getMixId());
	}
}
