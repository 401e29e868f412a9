package com.cyvavik.umovandroid.service;

import com.cyvavik.umovandroid.model.LocationQueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the locations the server found for the agent's last location search; shared by every
 * instance and replaced by each answer.
 */
public class LocationQueryResultService {

	/**
	 * Never null: it starts empty, and a null answer is replaced by an empty list.
	 */
	private static List<LocationQueryResult> locationQueryResults = new ArrayList<LocationQueryResult>();

	public List<LocationQueryResult> retrieveLocationQueryResults() {
		// The stored list itself is returned, so a change made to it is seen by every instance.
		return locationQueryResults;
	}

	public void setLocationQueryResults(List<LocationQueryResult> locationQueryResults) {
		LocationQueryResultService.locationQueryResults = locationQueryResults != null ? locationQueryResults : new ArrayList<LocationQueryResult>();
	}
}
