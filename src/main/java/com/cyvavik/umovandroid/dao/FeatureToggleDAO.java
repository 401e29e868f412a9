/*
 * Records which features are on as FEATURETOGGLE rows holding only a featureId, while the DAO base
 * class runs the SQL.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.FeatureToggle;

/**
 * The FEATURETOGGLE table holds one row for each feature switched on, by its featureId.
 */
public class FeatureToggleDAO extends DAO<FeatureToggle> {

	public FeatureToggleDAO(Context context) {
		super("FEATURETOGGLE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(FeatureToggle object) {
		// createOrUpdate counts the rows with this featureId first, so switching a feature on
		// twice through it leaves one row, while create alone inserts without that check.
		return new Criteria("featureId", object.getFeatureId());
	}

	@Override
	protected FeatureToggle readFromCursor(Cursor cursor) {
		FeatureToggle featureToggle = new FeatureToggle();
		featureToggle.setFeatureId(cursor.getLong(cursor.getColumnIndex("featureId")));
		return featureToggle;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(FeatureToggle object, ContentValues values) {
		values.put("featureId", object.getFeatureId());
	}
}
