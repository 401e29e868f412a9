/*
 * Collects the values of one task request. The dates are mutable java.util.Date objects and the
 * activities list is a single String. Nothing here checks that endDate follows startDate or that
 * the location and task type ids are set.
 */
package com.cyvavik.umovandroid.model;

import java.util.Date;

/**
 * Request for the server to create a task at a location, built from the new task screen.
 */
public class NewTaskConfirmation {

	private long locationId;
	private long taskTypeId;
	/**
	 * getStartDate and getEndDate return the stored Date reference, not a copy. Because Date is
	 * mutable, changing the returned object changes this request.
	 */
	private Date startDate;
	private Date endDate;
	private String observation;
	private String filter1;
	private String filter2;
	private String filter3;
	/**
	 * activitiesList is one String rather than a collection; this class does not split or parse
	 * it.
	 */
	private String activitiesList;
	/**
	 * syncCounter is 0 when never set, and no method here changes it on its own.
	 */
	private long syncCounter;

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(long taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getFilter1() {
		return filter1;
	}

	public void setFilter1(String filter1) {
		this.filter1 = filter1;
	}

	public String getFilter2() {
		return filter2;
	}

	public void setFilter2(String filter2) {
		this.filter2 = filter2;
	}

	public String getFilter3() {
		return filter3;
	}

	public void setFilter3(String filter3) {
		this.filter3 = filter3;
	}

	public String getActivitiesList() {
		return activitiesList;
	}

	public void setActivitiesList(String activitiesList) {
		this.activitiesList = activitiesList;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
}
