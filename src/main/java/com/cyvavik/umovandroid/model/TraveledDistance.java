package com.cyvavik.umovandroid.model;

/**
 * State of the distance the agent travelled on the day: whether it is being counted, the last
 * position and when it was taken, the sum so far and the first activity historical of the day.
 */
public class TraveledDistance {

	private boolean active;
	/**
	 * Both coordinates are 0 until set, so 0,0 cannot tell a real position from no position yet.
	 */
	private double lastLatitude;
	private double lastLongitude;
	/**
	 * Starts as empty text rather than null, so it can be read or compared before the first
	 * position arrives.
	 */
	private String dateLastGeocoordinate = "";
	/**
	 * Starts at 0 and only changes through the setter.
	 */
	private double sumOfDistances;
	private long firstActivityHistoricalIdOfDay;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(double lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public double getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(double lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	public String getDateLastGeocoordinate() {
		return dateLastGeocoordinate;
	}

	public void setDateLastGeocoordinate(String dateLastGeocoordinate) {
		this.dateLastGeocoordinate = dateLastGeocoordinate;
	}

	public double getSumOfDistances() {
		return sumOfDistances;
	}

	public void setSumOfDistances(double sumOfDistances) {
		this.sumOfDistances = sumOfDistances;
	}

	public long getFirstActivityHistoricalIdOfDay() {
		return firstActivityHistoricalIdOfDay;
	}

	public void setFirstActivityHistoricalIdOfDay(long firstActivityHistoricalIdOfDay) {
		this.firstActivityHistoricalIdOfDay = firstActivityHistoricalIdOfDay;
	}
}
