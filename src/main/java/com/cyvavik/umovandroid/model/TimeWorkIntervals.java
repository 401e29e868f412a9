/*
 * Holds one working-day interval as mutable fields with paired getters and setters and no logic of
 * its own; unset strings stay null, sequence and agentId 0, and traveledDistance 0.0.
 */
package com.cyvavik.umovandroid.model;

/**
 * One interval of the agent's working day, in sequence: its hours, type and description, with the
 * distance travelled and the time without execution (TIMEWORKINTERVALS table).
 */
public class TimeWorkIntervals extends BaseEntity {

	/**
	 * sequence is a plain int with no uniqueness or ordering check here, so any numbering of the
	 * intervals is up to the code that fills it.
	 */
	private int sequence;
	private long agentId;
	/**
	 * date, the two hours and timeWithoutExecution are raw strings, so no format is parsed or
	 * enforced when they are set.
	 */
	private String date;
	private String initialHour;
	private String finalHour;
	private String type;
	private String description;
	/**
	 * A double with no unit or sign check.
	 */
	private double traveledDistance;
	private String timeWithoutExecution;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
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

	public String getInitialHour() {
		return initialHour;
	}

	public void setInitialHour(String initialHour) {
		this.initialHour = initialHour;
	}

	public String getFinalHour() {
		return finalHour;
	}

	public void setFinalHour(String finalHour) {
		this.finalHour = finalHour;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getTraveledDistance() {
		return traveledDistance;
	}

	public void setTraveledDistance(double traveledDistance) {
		this.traveledDistance = traveledDistance;
	}

	public String getTimeWithoutExecution() {
		return timeWithoutExecution;
	}

	public void setTimeWithoutExecution(String timeWithoutExecution) {
		this.timeWithoutExecution = timeWithoutExecution;
	}
}
