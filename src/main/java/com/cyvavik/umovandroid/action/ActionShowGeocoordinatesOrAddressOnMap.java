/*
 * Opens the task's location in an external map app through an ACTION_VIEW intent, preferring the
 * street address or the coordinates depending on a feature toggle. doAction ensures the task has a
 * Location, loading it by central id if needed. It splits the stored geo-coordinate on commas and
 * checks for a street-and-city address. mountURI or mountURIFromAddress then builds the map URI.
 * The Google Maps toggle both changes the URI scheme and pins the intent to that package. A
 * failure while building the intent, or having neither coordinates nor address, ends in a user
 * message instead of an intent.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.util.ValidateUtils;

// Acao de Abrir pontos/coordenadas ou endereco pelo Maps 
public class ActionShowGeocoordinatesOrAddressOnMap extends LinkedAction {
	
	private Task task;
	/**
	 * Read once in the constructor, so toggle changes made later are not seen by this instance.
	 */
	private FeatureToggle featureToggle;
	
	public ActionShowGeocoordinatesOrAddressOnMap(Activity activity, Task task) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint(task, null));
		this.task = task;
		FeatureToggleService service = new FeatureToggleService(getActivity());
		this.featureToggle = service.getFeatureToggle();
	}

	@Override
	public void doAction() {
		Location taskLocation = this.task.getLocation();
		// The loaded location is stored back on the task, so later calls skip the lookup.
		if(taskLocation == null) {
			// carrega do banco 
			taskLocation = retrieveTaskLocal();
			this.task.setLocation(taskLocation);
		} 
		String[] latitudeAndLongitude = getLatitudeAndLongitude(taskLocation);
		boolean hasStreetAndCity = ValidateUtils.instance.checkLocationIfHasStreetAndCity(taskLocation);
		// Valid coordinates mean exactly two comma-separated parts. Either that or a
		// street-and-city address is enough to try building a URI.
		if (isValidGeoCoordinates(latitudeAndLongitude) || hasStreetAndCity) {
			try {
				Uri mapUri;
				// With the coordinates-first toggle, valid coordinates are preferred over the
				// address.
				if(featureToggle.isUseCoordinatesBeforeAddressOnShowMap() && isValidGeoCoordinates(latitudeAndLongitude))
					mapUri = mountURI(latitudeAndLongitude);
				else if(hasStreetAndCity)
					mapUri = mountURIFromAddress(taskLocation);
				else
					mapUri = mountURI(latitudeAndLongitude);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW); // ACTION_VIEW
				mapIntent.setData(mapUri);

				if(featureToggle.isEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps())
					mapIntent.setPackage("com.google.android.apps.maps");
				getResult().setIntent(mapIntent);
				
			} catch (Exception e) {
				getResult().setMessage(this.getActivity().getString(R.string.locationWithoutAddressOrGeocoordinatesOnShowMap));
			}
		} else {
			getResult().setMessage(LanguageService.getValue(getActivity(), "geoCoordinate.locationWithoutGeocoordinate"));
		}
	}

	private Location retrieveTaskLocal() {
		ServiceProvider serviceProvider = new ServiceProvider(getActivity());
		return (Location) serviceProvider.getService(LocationService.class).retrieveByCentralId(this.task.getLocationId()).getQueryResult().get(0);
	}

	/**
	 * Trims each part and inserts a space after every minus sign. For ["-30.1", "-51.2"] this
	 * returns "- 30.1,- 51.2".
	 */
	protected String getGeoCoordinatesParameter(String[] latitudeAndLongitude) {
		String latitude = latitudeAndLongitude[0].trim().replace("-", "- ");
		String longitude = latitudeAndLongitude[1].trim().replace("-", "- ");
		return latitude + "," + longitude;
	}

	
	/**
	 * Only trims, so ["-30.1 ", " -51.2"] becomes "-30.1,-51.2". mountURI uses it for the ll
	 * parameter.
	 */
	protected String getGeoCoordinatesParameterOfWaze(String[] latitudeAndLongitude) {
		String latitude = latitudeAndLongitude[0].trim();
		String longitude = latitudeAndLongitude[1].trim();
		return latitude + "," + longitude;
	}
	
	/**
	 * With the Google Maps toggle the URI is google.navigation:q=<coords>. Otherwise it is
	 * geo:<coords>?q=<coords>&ll=<trimmed coords>.
	 */
	protected Uri mountURI(String[] latitudeAndLongitude) {
		StringBuilder builder = new StringBuilder();
		if(featureToggle.isEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps()) {
			builder.append("google.navigation:q=")
			.append(getGeoCoordinatesParameter(latitudeAndLongitude));
		} else{
			builder.append("geo:")
			.append(getGeoCoordinatesParameter(latitudeAndLongitude))
			.append("?q=")
			.append(getGeoCoordinatesParameter(latitudeAndLongitude))
			.append("&ll=")				
			.append(getGeoCoordinatesParameterOfWaze(latitudeAndLongitude));
		}
		
		return Uri.parse(builder.toString());
	}
	
	protected Uri mountURIFromAddress(Location taskLocation) {
		StringBuilder builder = new StringBuilder();
		if(featureToggle.isEnableOpenGeocoordinatesOrAddressOnlyOnGoogleMaps()) {
			builder.append("google.navigation:q=");
		} else{
			// Without the Google Maps toggle this yields geo:?q=<address>, with no coordinates
			// before the query.
			builder.append("geo:");
			builder.append("?q=");
		}
		builder.append(getAddressWithFormatingForUri(taskLocation));
		
		return Uri.parse(builder.toString());
	}

	/**
	 * Joins the parts with %20 and leaves a trailing %20. Street and city are always appended,
	 * while the other parts are skipped when empty. For street type "Rua", street "A" and city "B"
	 * the result is "Rua%20A%20B%20".
	 */
	private String getAddressWithFormatingForUri(Location location) {
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(location.getStreetType()))
			builder.append(location.getStreetType()).append("%20");
		builder.append(location.getStreet()).append("%20");
		if(!TextUtils.isEmpty(location.getStreetNumber()))
			builder.append(location.getStreetNumber()).append("%20");
		if(!TextUtils.isEmpty(location.getNeighborhood()))
			builder.append(location.getNeighborhood()).append("%20");
		builder.append(location.getCity()).append("%20");
		if(!TextUtils.isEmpty(location.getState()))
			builder.append(location.getState()).append("%20");
		return builder.toString();
	}

	protected boolean isValidGeoCoordinates(String[] latitudeAndLongitude) {
		return latitudeAndLongitude != null && latitudeAndLongitude.length == 2;
	}

	/**
	 * A null location or null coordinate string throws inside the try and returns null. An empty
	 * string yields an empty array. Both then fail isValidGeoCoordinates.
	 */
	protected String[] getLatitudeAndLongitude(Location taskLocation) {
		try {
			String geoCoordinate = taskLocation.getGeoCoordinate();
			return TextUtils.split(geoCoordinate, ",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}
}
