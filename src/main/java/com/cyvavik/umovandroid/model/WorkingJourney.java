/*
 * Gathers one working-journey record as mutable fields with paired getters and setters and no
 * logic; every total, time and coordinate is stored as given and never computed here. Times are
 * strings and distances doubles, so callers must agree on their text format and unit. The two
 * lists are held by reference: the getters return and the setters keep the same list object, so
 * changes made through either side show in this record.
 */
package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * The agent's working journey on one task and day: first and last execution, time and distance
 * totals, the activities executed and the nonconformities found (WORKINGJOURNEY table).
 */
public class WorkingJourney extends BaseEntity {

	/**
	 * taskId, clientId and agentId are primitive longs, so an unset id reads as 0 rather than
	 * null.
	 */
	private long taskId;
	private long clientId;
	private long agentId;
	private String date;
	/**
	 * The first and last execution date-hours are independent strings; nothing here checks that
	 * the first comes before the last.
	 */
	private String dateHourFirstExecution;
	private String dateHourLastExecution;
	/**
	 * The four time totals are separate strings with no relation enforced between them; for
	 * example, total task time is not checked against worked plus not-worked time.
	 */
	private String totalTaskTime;
	private String totalWorkedTime;
	private String totalNotWorkedTime;
	private String totalTimeWithoutExecution;
	private double totalTraveledDistance;
	private String negativeExecution;
	/**
	 * totalExecutedActivities is set on its own and is not derived from activitiesIds, so the
	 * count and the list size can differ unless callers keep them in step.
	 */
	private int totalExecutedActivities;
	private List<Long> activitiesIds;
	/**
	 * This flag changes nothing within the class; it defaults to false and only callers act on it.
	 */
	private boolean fromDuplicatedTaskWithoutCentralIdYet;
	/**
	 * Starts as null, not an empty list, until set.
	 */
	private List<String> nonconformities;
	private String locationCoordinate;
	/**
	 * The expected distance and task time sit beside the actual totals with no comparison made
	 * here; they default to 0.0 and null.
	 */
	private double expectedTraveledDistance;
	private String expectedTaskTime;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateHourFirstExecution() {
		return dateHourFirstExecution;
	}

	public void setDateHourFirstExecution(String dateHourFirstExecution) {
		this.dateHourFirstExecution = dateHourFirstExecution;
	}

	public String getDateHourLastExecution() {
		return dateHourLastExecution;
	}

	public void setDateHourLastExecution(String dateHourLastExecution) {
		this.dateHourLastExecution = dateHourLastExecution;
	}

	public String getTotalTaskTime() {
		return totalTaskTime;
	}

	public void setTotalTaskTime(String totalTaskTime) {
		this.totalTaskTime = totalTaskTime;
	}

	public String getTotalWorkedTime() {
		return totalWorkedTime;
	}

	public void setTotalWorkedTime(String totalWorkedTime) {
		this.totalWorkedTime = totalWorkedTime;
	}

	public String getTotalNotWorkedTime() {
		return totalNotWorkedTime;
	}

	public void setTotalNotWorkedTime(String totalNotWorkedTime) {
		this.totalNotWorkedTime = totalNotWorkedTime;
	}

	public String getTotalTimeWithoutExecution() {
		return totalTimeWithoutExecution;
	}

	public void setTotalTimeWithoutExecution(String totalTimeWithoutExecution) {
		this.totalTimeWithoutExecution = totalTimeWithoutExecution;
	}

	public double getTotalTraveledDistance() {
		return totalTraveledDistance;
	}

	public void setTotalTraveledDistance(double totalTraveledDistance) {
		this.totalTraveledDistance = totalTraveledDistance;
	}

	public String getNegativeExecution() {
		return negativeExecution;
	}

	public void setNegativeExecution(String negativeExecution) {
		this.negativeExecution = negativeExecution;
	}

	public int getTotalExecutedActivities() {
		return totalExecutedActivities;
	}

	public void setTotalExecutedActivities(int totalExecutedActivities) {
		this.totalExecutedActivities = totalExecutedActivities;
	}

	public List<Long> getActivitiesIds() {
		return activitiesIds;
	}

	public void setActivitiesIds(List<Long> activitiesIds) {
		this.activitiesIds = activitiesIds;
	}

	public boolean isFromDuplicatedTaskWithoutCentralIdYet() {
		return fromDuplicatedTaskWithoutCentralIdYet;
	}

	public void setFromDuplicatedTaskWithoutCentralIdYet(boolean fromDuplicatedTaskWithoutCentralIdYet) {
		this.fromDuplicatedTaskWithoutCentralIdYet = fromDuplicatedTaskWithoutCentralIdYet;
	}

	public List<String> getNonconformities() {
		return nonconformities;
	}

	public void setNonconformities(List<String> nonconformities) {
		this.nonconformities = nonconformities;
	}

	public String getLocationCoordinate() {
		return locationCoordinate;
	}

	public void setLocationCoordinate(String locationCoordinate) {
		this.locationCoordinate = locationCoordinate;
	}

	public double getExpectedTraveledDistance() {
		return expectedTraveledDistance;
	}

	public void setExpectedTraveledDistance(double expectedTraveledDistance) {
		this.expectedTraveledDistance = expectedTraveledDistance;
	}

	public String getExpectedTaskTime() {
		return expectedTaskTime;
	}

	public void setExpectedTaskTime(String expectedTaskTime) {
		this.expectedTaskTime = expectedTaskTime;
	}
}
