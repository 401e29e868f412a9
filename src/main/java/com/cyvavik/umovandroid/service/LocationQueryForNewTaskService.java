package com.cyvavik.umovandroid.service;

import com.cyvavik.umovandroid.model.LocationQueryForNewTask;

/**
 * Holds the location search the agent asked for to create a new task, until the next sync sends
 * it; shared by every instance.
 */
public class LocationQueryForNewTaskService {

	/**
	 * Static, so a query set through one instance is read by every other; null until first set.
	 */
	private static LocationQueryForNewTask locationQueryForNewTask;

	public LocationQueryForNewTask getLocationQueryForNewTask() {
		return locationQueryForNewTask;
	}

	public void setLocationQueryForNewTask(LocationQueryForNewTask locationQueryForNewTask) {
		LocationQueryForNewTaskService.locationQueryForNewTask = locationQueryForNewTask;
	}
}
