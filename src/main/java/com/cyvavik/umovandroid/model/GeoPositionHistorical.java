/*
 * Holds one captured geocoordinate record as plain fields for the device, the location, capture
 * conditions and distances. Each getter returns exactly what its setter stored, with no conversion
 * or range check, unlike GeoPosition, which validates its numbers. Only getKey derives a value, by
 * joining identifier and action into one string.
 */
package com.cyvavik.umovandroid.model;

/**
 * A geocoordinate captured for an activity (GEOPOSITIONHISTORICAL table): where the agent and the
 * location were, how and when it was captured, and the distances travelled.
 */
public class GeoPositionHistorical extends BaseEntity {

	/**
	 * Combined with action in getKey, so records that share both identifier and action produce the
	 * same key.
	 */
	private String identifier;
	/**
	 * Stored as a bare int. getKey appends its decimal form, so action 3 adds "_3".
	 */
	private int action;
	private long activityTaskId;
	private long taskId;
	/**
	 * Device coordinates, with the location's own coordinates kept separately below. Neither pair
	 * is checked here against the ranges of -90 to 90 and -180 to 180.
	 */
	private double latitude;
	private double longitude;
	private double locationLatitude;
	private double locationLongitude;
	/**
	 * Date and hour are kept as two separate strings whose format is not checked here.
	 */
	private String date;
	private String hour;
	private String observation;
	private String provider;
	/**
	 * These three flags are independent booleans; setting one does not change the others.
	 */
	private boolean onGoing;
	private boolean activityComplete;
	private boolean activitySynchronized;
	/**
	 * hasGPS, gpsEnabled and networkEnabled are ints rather than booleans, and the class stores
	 * whatever number it is given.
	 */
	private int hasGPS;
	private int gpsEnabled;
	private int networkEnabled;
	private int phoneBatteryLevel;
	private int numberOfRetries;
	/**
	 * A long, unlike the double coordinates, so any fractional precision must be rounded before it
	 * is set.
	 */
	private long precision;
	/**
	 * An int, not a boolean, and it is not tied to the stored coordinates; setting it does not
	 * check them.
	 */
	private int geocoordinateValid;
	/**
	 * Both distances are stored as given; nothing here computes them from the coordinates.
	 */
	private double distanceLastGeocoordinate;
	private double distanceLastExecution;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public long getActivityTaskId() {
		return activityTaskId;
	}

	public void setActivityTaskId(long activityTaskId) {
		this.activityTaskId = activityTaskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLocationLatitude() {
		return locationLatitude;
	}

	public void setLocationLatitude(double locationLatitude) {
		this.locationLatitude = locationLatitude;
	}

	public double getLocationLongitude() {
		return locationLongitude;
	}

	public void setLocationLongitude(double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public boolean isOnGoing() {
		return onGoing;
	}

	public void setOnGoing(boolean onGoing) {
		this.onGoing = onGoing;
	}

	public boolean isActivityComplete() {
		return activityComplete;
	}

	public void setActivityComplete(boolean activityComplete) {
		this.activityComplete = activityComplete;
	}

	public boolean isActivitySynchronized() {
		return activitySynchronized;
	}

	public void setActivitySynchronized(boolean activitySynchronized) {
		this.activitySynchronized = activitySynchronized;
	}

	public int getHasGPS() {
		return hasGPS;
	}

	public void setHasGPS(int hasGPS) {
		this.hasGPS = hasGPS;
	}

	public int getGpsEnabled() {
		return gpsEnabled;
	}

	public void setGpsEnabled(int gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public int getNetworkEnabled() {
		return networkEnabled;
	}

	public void setNetworkEnabled(int networkEnabled) {
		this.networkEnabled = networkEnabled;
	}

	public int getPhoneBatteryLevel() {
		return phoneBatteryLevel;
	}

	public void setPhoneBatteryLevel(int phoneBatteryLevel) {
		this.phoneBatteryLevel = phoneBatteryLevel;
	}

	public int getNumberOfRetries() {
		return numberOfRetries;
	}

	public void setNumberOfRetries(int numberOfRetries) {
		this.numberOfRetries = numberOfRetries;
	}

	public long getPrecision() {
		return precision;
	}

	public void setPrecision(long precision) {
		this.precision = precision;
	}

	public int getGeocoordinateValid() {
		return geocoordinateValid;
	}

	public void setGeocoordinateValid(int geocoordinateValid) {
		this.geocoordinateValid = geocoordinateValid;
	}

	public double getDistanceLastGeocoordinate() {
		return distanceLastGeocoordinate;
	}

	public void setDistanceLastGeocoordinate(double distanceLastGeocoordinate) {
		this.distanceLastGeocoordinate = distanceLastGeocoordinate;
	}

	public double getDistanceLastExecution() {
		return distanceLastExecution;
	}

	public void setDistanceLastExecution(double distanceLastExecution) {
		this.distanceLastExecution = distanceLastExecution;
	}

	/**
	 * Identifies the capture a record belongs to: the activity execution and the action, so
	 * repeated records of one capture share it.
	 */
	public String getKey() {
		// For example, identifier "A12" and action 3 give "A12_3". A null identifier gives
		// "null_3" through Java string concatenation rather than throwing.
		return identifier + "_" + action;
	}
}
