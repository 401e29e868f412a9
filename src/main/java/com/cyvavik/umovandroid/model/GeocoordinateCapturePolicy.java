package com.cyvavik.umovandroid.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A period of a day of the week (1 Sunday to 7 Saturday) in which the geocoordinate must be
 * captured (GEOCOORDINATECAPTUREPOLICY table). Start and end are kept as "HH:mm".
 */
public class GeocoordinateCapturePolicy extends BaseEntity {

	private int dayOfWeek;
	private String startTime;
	private String endTime;

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * The start time on 1 January 1970, so it compares with other times of day.
	 */
	public Date getStartTimeAsDate() {
		return toTimeOfDay(startTime);
	}

	/**
	 * The end time on 1 January 1970, so it compares with other times of day.
	 */
	public Date getEndTimeAsDate() {
		return toTimeOfDay(endTime);
	}

	private Date toTimeOfDay(String time) {
		try {
			// A new SimpleDateFormat is made on each call because the class is not thread-safe.
			// Parsing is lenient and uses the default time zone, so "25:00" reads as 01:00 on the
			// next day. Text after a valid "HH:mm" is ignored.
			return new SimpleDateFormat("HH:mm", Locale.US).parse(time);
		} catch (ParseException e) {
			// Rethrown as an unchecked exception, so callers need no ParseException handling. A
			// time that cannot be read stops the caller instead of being skipped.
			throw new IllegalStateException("Invalid time of day: " + time, e);
		}
	}
}
