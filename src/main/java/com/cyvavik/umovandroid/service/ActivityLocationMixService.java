/*
 * Looks up ACTIVITYLOCATIONMIX rows through the CRUD base built on ActivityLocationMixDAO, and
 * adds one filter by activity task and location.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ActivityLocationMixDAO;
import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The item mix an activity uses at a location (ACTIVITYLOCATIONMIX).
 */
public class ActivityLocationMixService extends CrudService<ActivityLocationMix> {

	public ActivityLocationMixService(Context context) {
		super(new ActivityLocationMixDAO(context));
	}

	public DataResult<ActivityLocationMix> retrieveByActivityTaskIdAndLocationId(long activityTaskId, long locationId) {
		List<ActivityLocationMix> activityLocationMixes = new ArrayList<ActivityLocationMix>();
		// Filters in memory over every row that retrieveAll returns. The result always has status
		// true and an empty message, and its list is empty when no row matches both ids.
		for (ActivityLocationMix activityLocationMix : retrieveAll().getQueryResult()) {
			if (activityLocationMix.getActivityTaskId() == activityTaskId && activityLocationMix.getLocationId() == locationId) {
				activityLocationMixes.add(activityLocationMix);
			}
		}
		return new DataResult<ActivityLocationMix>(true, "", activityLocationMixes);
	}
}
