/*
 * Tracks distance traveled between geocoordinates, keeping its state in one TraveledDistance
 * object mirrored in a private SharedPreferences file that is loaded in the constructor and
 * written back with commit after each change. GPS tracking points go through
 * onGetGeocoordinatesFromTracking, which adds each segment to the running sum while tracking is
 * active and the stored last-point time matches now. Finishing an activity task goes through
 * onGetGeocoordinatesFromActivityTaskOnFinishActivityTask, which moves the sum into the
 * geo-position record and resets it, then switches tracking off for start-rest or finish-journey
 * tasks or (re)starts it from the current point. getInstance shares one lazily built object, and
 * clearTraveledDistance resets the stored state and drops it.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TraveledDistance;

import java.util.Date;

public class TraveledDistanceService {
	
	/**
	 * Built on first getInstance and set back to null by clearTraveledDistance, so the next
	 * getInstance reloads from preferences; the public constructor can still create separate
	 * objects with their own in-memory copy.
	 */
	private static TraveledDistanceService instance;
	private final DateFormatter dateFormatter = new DateFormatter();
	private final SharedPreferences sharedPreferences;
	private final SystemParameters systemParameters;
	private final GeoCoordinateCalculator geoCoordinateCalculator;
	private final TraveledDistance traveledDistance;
	private final FeatureToggle featureToggle;
	
	public TraveledDistanceService(Context context) {
		this.sharedPreferences = context.getSharedPreferences("com.cyvavik.umovandroid.service.TraveledDistance", Context.MODE_PRIVATE);
		this.systemParameters = new SystemParametersService(context).getSystemParameters();
		this.geoCoordinateCalculator = new GeoCoordinateCalculator();
		this.traveledDistance = new TraveledDistance();
		this.featureToggle = new FeatureToggleService(context).getFeatureToggle();
		loadTraveledDistance();
	}

	/**
	 * Starts tracking when it is off and this activity type calculates distance, or restarts it
	 * when the stored time differs from now; the current point becomes the origin of the next
	 * segment.
	 */
	private void activateTraveledDistance(ActivityType activityType, ActivityTask activityTask, ActivityHistorical activityHistorical, GeoPositionHistorical geoPositionHistorical) {
		boolean changedDate = isAnotherDateLastGeocoordinate(activityType, activityTask);
		if (mustStartTraveledDistanceCalculation(activityType, activityTask) || changedDate) {
			traveledDistance.setActive(true);
			traveledDistance.setLastLatitude(geoPositionHistorical.getLatitude());
			traveledDistance.setLastLongitude(geoPositionHistorical.getLongitude());
			traveledDistance.setDateLastGeocoordinate(dateFormatter.convertDateToStringInternalFormat(new Date()));
			// A finish-rest task keeps the current sum instead of resetting it to 0.
			if(!activityTask.isWorkingJourneyFinishRest())
				traveledDistance.setSumOfDistances(0);
			// On a changed date the current historical id becomes the day's first; otherwise an id
			// already stored is kept and only 0, meaning none yet, is replaced.
			if(changedDate)
				traveledDistance.setFirstActivityHistoricalIdOfDay(activityHistorical.getId());
			else
				traveledDistance.setFirstActivityHistoricalIdOfDay(traveledDistance.getFirstActivityHistoricalIdOfDay() == 0 ? activityHistorical.getId() : traveledDistance.getFirstActivityHistoricalIdOfDay());
			updateTraveledDistance();
		}
	}

	private void addInactivationLogOnGeoPositionHistorical(ActivityTask activityTask, GeoPositionHistorical geoPositionHistorical) {
		String inactivationLog = "Distância percorrida inativada (vai zerar a soma das distâncias quando reativar) pela execução da atividade " + activityTask.getDescription() + ". " +
								"Verificar se tem função estrutural fim_jornada OU se é tem jornada de trabalho com INÍCIO DE DESCSANÇO ou FIM DE JORNADA";
		geoPositionHistorical.setObservation(geoPositionHistorical.getObservation() + " " + inactivationLog);
	}

	private String getDateAndHourLastGeocoordinate() {
		return sharedPreferences.getString("dateLastGeocoordinate", "");
	}

	/**
	 * Measures from the stored last point to the given one, in miles when the system parameter
	 * asks for it; a null result from the calculator counts as 0.
	 */
	private double getDistance(double currentLatitude, double currentLongitude) {
		boolean convertKmToMiles = systemParameters.isConvertKilometersToMiles();
		Double distance = geoCoordinateCalculator.calculateDistance(traveledDistance.getLastLatitude(), traveledDistance.getLastLongitude(), currentLatitude, currentLongitude, convertKmToMiles);
		return (distance == null) ? 0 : distance;
	}

	private long getFirstActivityHistoricalIdOfDay() {
		return sharedPreferences.getLong("firstActivityHistoricalIdOfDay", 0);
	}

	public static TraveledDistanceService getInstance(Context context) {
		if (instance == null)
			instance = new TraveledDistanceService(context);
		return instance;
	}

	/**
	 * Coordinates and the sum are stored as strings and parsed back; a missing key reads as 0.
	 */
	private double getLastLatitude() {
		return Double.parseDouble(sharedPreferences.getString("lastLatitude", "0"));
	}

	private double getLastLongitude() {
		return Double.parseDouble(sharedPreferences.getString("lastLongitude", "0"));
	}

	private double getSumOfDistances() {
		return Double.parseDouble(sharedPreferences.getString("sumOfDistances", "0"));
	}

	private void inactivateTraveledDistance(ActivityTask activityTask, GeoPositionHistorical geoPositionHistorical) {
		traveledDistance.setActive(false);
		updateTraveledDistance();
		addInactivationLogOnGeoPositionHistorical(activityTask, geoPositionHistorical);
	}

	/**
	 * True only when this task would calculate distance and the stored last-point time string
	 * differs from now's.
	 */
	private boolean isAnotherDateLastGeocoordinate(ActivityType activityType, ActivityTask activityTask) {
		return mustCalculateTraveledDistance(activityType, activityTask) && !isSameDateLastGeocoordinate();
	}

	/**
	 * Compares the stored string with now converted to the same internal format, ignoring case.
	 */
	private boolean isSameDateLastGeocoordinate() {
		String dateAndHourLastGeocoordinate = traveledDistance.getDateLastGeocoordinate();
		return dateAndHourLastGeocoordinate.equalsIgnoreCase(dateFormatter.convertDateToStringInternalFormat(new Date()));
	}

	/**
	 * Requires tracking to be on, the task to be an end-journey structural function, a start rest
	 * or a finish journey, and the activity type to calculate distance.
	 */
	private boolean isStartRestOrFinishJourney(ActivityType activityType, ActivityTask activityTask) {
		boolean mustCalculateTraveledDistance = mustCalculateTraveledDistance(activityType, activityTask);
		return traveledDistance.isActive() && (activityTask.isEndJourneyStructuralFunction() || activityTask.isWorkingJourneyStartRest() || activityTask.isWorkingJourneyFinishJourney()) && mustCalculateTraveledDistance;
	}

	private void loadTraveledDistance() {
		traveledDistance.setActive(getActive());
		traveledDistance.setLastLatitude(getLastLatitude());
		traveledDistance.setLastLongitude(getLastLongitude());
		traveledDistance.setDateLastGeocoordinate(getDateAndHourLastGeocoordinate());
		traveledDistance.setSumOfDistances(getSumOfDistances());
		traveledDistance.setFirstActivityHistoricalIdOfDay(getFirstActivityHistoricalIdOfDay());
	}

	private boolean mustStartTraveledDistanceCalculation(ActivityType activityType, ActivityTask activityTask) {
		return !traveledDistance.isActive() && mustCalculateTraveledDistance(activityType, activityTask);
	}

	/**
	 * Task-finish updates need tracking on, a stored time matching now, and a distance-calculating
	 * type.
	 */
	private boolean mustUpdateGeocoordinatesFromActivityTask(ActivityType activityType, ActivityTask activityTask) {
		boolean mustCalculateTraveledDistance = mustCalculateTraveledDistance(activityType, activityTask);
		boolean isSameDateLastGeocoordinate = isSameDateLastGeocoordinate();
		return traveledDistance.isActive() && isSameDateLastGeocoordinate && mustCalculateTraveledDistance;
	}

	/**
	 * When the toggle says to ignore GPS precision, hasAccuracyMinimal is not consulted.
	 */
	private boolean mustUpdateGeocoordinatesFromGpsTracking(boolean hasAccuracyMinimal) {
		if(featureToggle.isIgnoreTrackingGpsPrecisionOnTraveledDistanceCalculation())
			return traveledDistance.isActive() && isSameDateLastGeocoordinate();
		return traveledDistance.isActive() && isSameDateLastGeocoordinate() && hasAccuracyMinimal;
	}

	private void updateTraveledDistance() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("active", traveledDistance.isActive());
		editor.putString("lastLatitude", String.valueOf(traveledDistance.getLastLatitude()));
		editor.putString("lastLongitude", String.valueOf(traveledDistance.getLastLongitude()));
		editor.putString("dateLastGeocoordinate", traveledDistance.getDateLastGeocoordinate());
		editor.putString("sumOfDistances", String.valueOf(traveledDistance.getSumOfDistances()));
		editor.putLong("firstActivityHistoricalIdOfDay", traveledDistance.getFirstActivityHistoricalIdOfDay());
		// commit writes synchronously, so the stored copy matches the object when this returns.
		editor.commit();
	}

	/**
	 * Always records the segment from the last point and moves the last point here; origin only
	 * decides the sum. Example: sum 2.5 and a 0.3 segment give 2.8 for tracking, while a task
	 * finish stores 2.5 as the distance since the last execution and resets the sum to 0, the 0.3
	 * being kept only in distanceLastGeocoordinate.
	 */
	private void updateTraveledDistanceAfterGetGeocoordinates(GeoPositionHistorical geoPositionHistorical, int origin) {
		double sumOfDistances;
		double distance = getDistance(geoPositionHistorical.getLatitude(), geoPositionHistorical.getLongitude());
		geoPositionHistorical.setDistanceLastGeocoordinate(distance);
		traveledDistance.setLastLatitude(geoPositionHistorical.getLatitude());
		traveledDistance.setLastLongitude(geoPositionHistorical.getLongitude());
		traveledDistance.setDateLastGeocoordinate(dateFormatter.convertDateToStringInternalFormat(new Date()));

		// origin 0: finished activity task, origin 1: GPS tracking
		switch (origin) {
			case 0:
				geoPositionHistorical.setDistanceLastExecution(traveledDistance.getSumOfDistances());
				traveledDistance.setSumOfDistances(0);
				break;
			case 1:
				sumOfDistances = traveledDistance.getSumOfDistances();
				traveledDistance.setSumOfDistances(sumOfDistances + distance);
				break;
			default:
				break;
		}

		updateTraveledDistance();
	}
	
	/**
	 * Resets both the object and the stored copy, then drops the shared instance so getInstance
	 * builds a new one.
	 */
	public void clearTraveledDistance() {
		traveledDistance.setActive(false);
		traveledDistance.setLastLatitude(0.0);
		traveledDistance.setLastLongitude(0.0);
		traveledDistance.setDateLastGeocoordinate("");
		traveledDistance.setSumOfDistances(0.0);
		traveledDistance.setFirstActivityHistoricalIdOfDay(0L);
		updateTraveledDistance();
		instance = null;
	}

	public boolean getActive() {
		return sharedPreferences.getBoolean("active", false);
	}

	public TraveledDistance getTraveledDistance() {
		return traveledDistance;
	}

	/**
	 * False for a null type; the task is read only when the type calculates distance, and tasks
	 * that can suspend execution are excluded.
	 */
	public boolean mustCalculateTraveledDistance(ActivityType activityType, ActivityTask activityTask) {
		return (activityType != null && activityType.isCalculateTraveledDistance() && !activityTask.canSuspendExecution());
	}

	/**
	 * The sum is settled before the on/off decision, so the geo-position record gets the distance
	 * of the finished execution even when tracking is switched off right after.
	 */
	public void onGetGeocoordinatesFromActivityTaskOnFinishActivityTask(ActivityType activityType, ActivityTask activityTask, ActivityHistorical activityHistorical, GeoPositionHistorical geoPositionHistorical) {
		if (mustUpdateGeocoordinatesFromActivityTask(activityType, activityTask))
			updateTraveledDistanceAfterGetGeocoordinates(geoPositionHistorical, 0);
		if(isStartRestOrFinishJourney(activityType, activityTask))
			inactivateTraveledDistance(activityTask, geoPositionHistorical);
		else
			activateTraveledDistance(activityType, activityTask, activityHistorical, geoPositionHistorical);
	}

	/**
	 * Points are ignored while tracking is off, once the stored time no longer matches now, or,
	 * unless the toggle overrides it, when hasAccuracyMinimal is false.
	 */
	public void onGetGeocoordinatesFromTracking(GeoPositionHistorical geoPositionHistorical, boolean hasAccuracyMinimal) {
		if (mustUpdateGeocoordinatesFromGpsTracking(hasAccuracyMinimal))
			updateTraveledDistanceAfterGetGeocoordinates(geoPositionHistorical, 1);
	}
}
