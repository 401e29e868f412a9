package com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate;

import com.cyvavik.umovandroid.service.FeatureToggleService;

/**
 * Distance between two geographic coordinates, in kilometres or miles: the great-circle
 * (haversine) distance, or with the Manhattan mode feature on, the distance along the meridian
 * plus the distance along the parallel.
 */
public class GeoCoordinateCalculator {

	private static final double EARTH_RADIUS_IN_KILOMETERS = 6371.0;
	private static final double KILOMETERS_PER_MILE = 1.609344;

	private double haversine(double latitude1, double longitude1, double latitude2, double longitude2) {
		double deltaLatitude = Math.toRadians(latitude2 - latitude1);
		double deltaLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2);
		// The central angle in radians. Multiplied by the earth radius, it gives kilometres.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return EARTH_RADIUS_IN_KILOMETERS * c;
	}

	/**
	 * Null when any coordinate is missing or not a number.
	 */
	public Double calculateDistance(Double latitude1, Double longitude1, Double latitude2, Double longitude2,
			boolean convertToMiles) {
		if (latitude1 == null || longitude1 == null || latitude2 == null || longitude2 == null
				|| latitude1.isNaN() || longitude1.isNaN() || latitude2.isNaN() || longitude2.isNaN()) {
			return null;
		}

		double distance;
		if (new FeatureToggleService().getFeatureToggle().isEnableDistanceCalculationThroughManhattanMode()) {
			// The corner point has the second latitude and the first longitude, so the first leg
			// moves only in latitude and the second only in longitude. The sum is never shorter
			// than the direct distance.
			distance = haversine(latitude1, longitude1, latitude2, longitude1) + haversine(latitude2, longitude1, latitude2, longitude2);
		} else {
			distance = haversine(latitude1, longitude1, latitude2, longitude2);
		}

		// For example, 16.09344 km gives 10 miles.
		return convertToMiles ? distance / KILOMETERS_PER_MILE : distance;
	}
}
