package com.cyvavik.umovandroid.dao;

import android.content.Context;

/**
 * The working journeys of finalized tasks waiting to be sent (WORKINGJOURNEYREADYTOBESENT). The
 * table repeats the columns of WORKINGJOURNEY, so the rows are mapped as WorkingJourneyDAO maps
 * them.
 */
public class WorkingJourneyReadyToBeSentDAO extends WorkingJourneyDAO {

	public WorkingJourneyReadyToBeSentDAO(Context context) {
		// Same mapping and same compare key (taskId and date) as WorkingJourneyDAO; only the table
		// differs.
		super("WORKINGJOURNEYREADYTOBESENT", context);
	}
}
