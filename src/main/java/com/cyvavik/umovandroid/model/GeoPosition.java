package com.cyvavik.umovandroid.model;

/**
 * A position read from a geocoordinate answer written as "latitude,longitude". It is valid when
 * both parts are numbers within the ranges of latitude and longitude.
 */
public class GeoPosition {

	private double latitude;
	private double longitude;
	private boolean valid;

	public GeoPosition(String geocoordinate) {
		if (geocoordinate == null) {
			return;
		}
		// Exactly one comma is required. "10.5,-20.25" is read, while "10.5" or "1,2,3" leave the
		// position invalid with zero coordinates.
		String[] parts = geocoordinate.split(",");
		if (parts.length != 2) {
			return;
		}
		try {
			latitude = Double.parseDouble(parts[0].trim());
			longitude = Double.parseDouble(parts[1].trim());
			// Numbers that are out of range are still kept in latitude and longitude. Only valid
			// shows that they failed. "NaN" also gives invalid.
			valid = latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
		} catch (NumberFormatException e) {
			valid = false;
		}
	}

	public double getLatitute() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isValid() {
		return valid;
	}
}
