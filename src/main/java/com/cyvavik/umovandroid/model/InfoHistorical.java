/*
 * Holds one snapshot of device and SIM details as plain fields, each set and read through its own
 * accessor with no checking, conversion or derived value. Nothing here fills the fields from the
 * device or writes them out. Fields stay at their defaults (null, 0 or false) until a caller sets
 * them.
 */
package com.cyvavik.umovandroid.model;

/**
 * State of the device when an activity started (moment 0) or ended (moment 1), sent with the
 * activity historical (INFOHISTORICAL table).
 */
public class InfoHistorical extends BaseEntity {

	/**
	 * Id of the activity historical row this snapshot belongs to. It is a long, so it reads 0
	 * until it is set.
	 */
	private long activityHistoricalId;
	/**
	 * Kept as a bare int. Nothing here limits it to the two moments, so any int is stored as
	 * given.
	 */
	private int moment;
	/**
	 * The date, the time and the combined date and time are three independent strings. Setting one
	 * never updates the others, so keeping them in agreement is up to the caller.
	 */
	private String date;
	private String time;
	private String dateAndTime;
	/**
	 * Sync counter stored exactly as set. No increment or ordering is applied here.
	 */
	private long syncCounter;
	/**
	 * The API level is held as text rather than a number, so it is kept and returned exactly as
	 * set.
	 */
	private String platformAPILevel;
	private String platformVersion;
	private String imsi;
	private String imei;
	private String iccid;
	/**
	 * The battery level, and the signal level further down, are strings. No unit or range is
	 * checked here.
	 */
	private String batteryLevel;
	private String deviceSerialNumber;
	private String deviceManufacturer;
	private String deviceModel;
	private String phoneNumber;
	private String signalLevel;
	/**
	 * Both flags default to false, so a snapshot whose flags were never set reads as GPS and
	 * network off.
	 */
	private boolean gpsEnabled;
	private boolean networkEnabled;
	/**
	 * Play services status as free text, stored unchanged.
	 */
	private String statusGooglePlayServices;

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
	}

	public int getMoment() {
		return moment;
	}

	public void setMoment(int moment) {
		this.moment = moment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public String getPlatformAPILevel() {
		return platformAPILevel;
	}

	public void setPlatformAPILevel(String platformAPILevel) {
		this.platformAPILevel = platformAPILevel;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSignalLevel() {
		return signalLevel;
	}

	public void setSignalLevel(String signalLevel) {
		this.signalLevel = signalLevel;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}

	public void setNetworkEnabled(boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}

	public String getStatusGooglePlayServices() {
		return statusGooglePlayServices;
	}

	public void setStatusGooglePlayServices(String statusGooglePlayServices) {
		this.statusGooglePlayServices = statusGooglePlayServices;
	}
}
