package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Class used to hold GPS information regarding a given {@link Task}.
 */
public class TaskGPSState extends BaseEntity implements Cloneable {

	private Task task;
	private long taskId;
	/**
	 * This is a separate int from Task's ordination, which is a String. The two are not kept in
	 * sync.
	 */
	private int ordination;
	private boolean insideExecutionRadius;
	private boolean enteredRadiusNow;
	private boolean leftRadiusNow;
	private boolean insideExecutionRadiusAtLeastOnce;
	private boolean alertShownAndDismissedSinceEnteredRadius;
	private boolean alertShownAndDismissedSinceLeftRadius;
	/**
	 * Last distance calculated from user to task.
	 */
	private double lastCalculatedDistanceToUser;
	private String dateAndTime;

	/**
	 * The activity tasks of this {@link Task} that execute by GPS.
	 */
	private List<ActivityTask> activitiesThatExecuteByGPS;

	public List<ActivityTask> getActivitiesThatExecuteByGPS() {
		return activitiesThatExecuteByGPS;
	}

	/**
	 * @return {@link #dateAndTime}
	 */
	public String getDateAndTime() {
		return dateAndTime;
	}

	/**
	 * @return the lastCalculatedDistanceToUser
	 */
	public double getLastCalculatedDistanceToUser() {
		return lastCalculatedDistanceToUser;
	}

	/**
	 * @return the ordination
	 */
	public int getOrdination() {
		return ordination;
	}

	/**
	 * @return the task
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * @return the taskId
	 */
	public long getTaskId() {
		return taskId;
	}

	/**
	 * @return the enteredRadiusNow
	 */
	public boolean hasEnteredRadiusNow() {
		return enteredRadiusNow;
	}

	/**
	 * @return the leftRadiusNow
	 */
	public boolean hasLeftRadiusNow() {
		return leftRadiusNow;
	}

	/**
	 * @return the insideExecutionRadius
	 */
	public boolean isInsideExecutionRadius() {
		return insideExecutionRadius;
	}

	/**
	 * @param activitiesThatExecuteByGPS
	 *            {@link #activitiesThatExecuteByGPS}
	 */
	public void setActivitiesThatExecuteByGPS(List<ActivityTask> activitiesThatExecuteByGPS) {
		this.activitiesThatExecuteByGPS = activitiesThatExecuteByGPS;
	}

	public void setAlertShownAndDismissedSinceEnteredRadius(
			boolean alertShownAndDismissedSinceEnteredRadius) {
		this.alertShownAndDismissedSinceEnteredRadius = alertShownAndDismissedSinceEnteredRadius;
	}

	public void setAlertShownAndDismissedSinceLeftRadius(boolean alertShownAndDismissedSinceLeftRadius) {
		this.alertShownAndDismissedSinceLeftRadius = alertShownAndDismissedSinceLeftRadius;
	}

	/**
	 * @param dateAndTime
	 *            {@link #dateAndTime}
	 */
	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	/**
	 * @param enteredRadiusNow
	 *            the enteredRadiusNow to set
	 */
	public void setEnteredRadiusNow(boolean enteredRadiusNow) {
		this.enteredRadiusNow = enteredRadiusNow;
	}

	/**
	 * @param insideExecutionRadius
	 *            the insideExecutionRadius to set
	 */
	public void setInsideExecutionRadius(boolean insideExecutionRadius) {
		this.insideExecutionRadius = insideExecutionRadius;
	}

	public void setInsideExecutionRadiusAtLeastOnce(boolean insideExecutionRadiusAtLeastOnce) {
		this.insideExecutionRadiusAtLeastOnce = insideExecutionRadiusAtLeastOnce;
	}

	/**
	 * @param lastCalculatedDistanceToUser
	 *            the lastCalculatedDistanceToUser to set
	 */
	public void setLastCalculatedDistanceToUser(double lastCalculatedDistanceToUser) {
		this.lastCalculatedDistanceToUser = lastCalculatedDistanceToUser;
	}

	/**
	 * @param leftRadiusNow
	 *            the leftRadiusNow to set
	 */
	public void setLeftRadiusNow(boolean leftRadiusNow) {
		this.leftRadiusNow = leftRadiusNow;
	}

	/**
	 * @param ordination
	 *            the ordination to set
	 */
	public void setOrdination(int ordination) {
		this.ordination = ordination;
	}

	/**
	 * @param task
	 *            the task to set; also updates the taskId
	 */
	public void setTask(Task task) {
		this.task = task;
		// The id is taken at the moment the task is set, so if the task's id changes later, this
		// copy does not follow. A null task stores 0, the same value Task.isFake treats as fake.
		// Calling setTaskId afterwards can make taskId disagree with task.
		this.taskId = task == null ? 0L : task.getId();
	}

	/**
	 * @param taskId
	 *            the taskId to set
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * @return {@link #alertShownAndDismissedSinceEnteredRadius}
	 */
	public boolean wasAlertShownAndDismissedSinceEnteredRadius() {
		return this.alertShownAndDismissedSinceEnteredRadius;
	}

	/**
	 * @return {@link #alertShownAndDismissedSinceLeftRadius}
	 */
	public boolean wasAlertShownAndDismissedSinceLeftRadius() {
		return this.alertShownAndDismissedSinceLeftRadius;
	}

	/**
	 * @return {@link #insideExecutionRadiusAtLeastOnce}
	 */
	public boolean wasInsideExecutionRadiusAtLeastOnce() {
		return this.insideExecutionRadiusAtLeastOnce;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public TaskGPSState clone() {
		try {
			// This is a shallow copy: the Task and the activitiesThatExecuteByGPS list are shared
			// with the original, so changing the list affects both states.
			return (TaskGPSState) super.clone();
		} catch (CloneNotSupportedException e) {
			// Java only throws this if the class is not Cloneable. Because this class declares
			// Cloneable, the null return should not happen in practice, but callers still receive
			// null in that case.
			e.printStackTrace();
			return null;
		}
	}

}
