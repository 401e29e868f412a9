/*
 * Manages stored locations and reads their comma-separated geo-coordinate string. Deleting by
 * central id also removes that location's custom field values and items. The coordinate getters
 * return 0 for a missing, malformed or unparsable part. hasGeoCoordinates loads and caches a
 * task's location before checking that its coordinate splits into exactly two parts.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.LocationDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;

import java.util.HashSet;

public class LocationService extends CrudService<Location> {

    private LocationDAO locationDao = (LocationDAO) getDAO();

    public LocationService(Context context) {
        super(new LocationDAO(context));
    }

    private void deleteCustomFieldValues(Location location) {
        CustomFieldValueService service = getServiceProvider().getService(CustomFieldValueService.class);
        service.deleteByLocal(location);
    }

    private void deleteItems(Location location) {
        LocationItemService service = new LocationItemService(getContext());
        service.deleteByLocal(location);
    }

    /**
     * Returns null, not an empty array, when the string is empty or has no comma; "1,2,3" returns
     * all three parts.
     */
    private String[] splitCoordinates(Location location) {
        if (location == null) {
            throw new IllegalArgumentException("location cannot be null");
        }

        String geoCoord = location.getGeoCoordinate();
        if (!TextUtils.isEmpty(geoCoord) && geoCoord.contains(",")) {
            return geoCoord.split(",");
        }

        return null;
    }

    public DataResult<Location> deleteByCentralId(long centralId) {
        DataResult<Location> rs = locationDao.deleteByCentralId(centralId);

        // A stub holding only the central id is passed to the two dependent deletes, which run
        // whether or not a location row was deleted.
        Location local = new Location();
        local.setCentralId(centralId);

        deleteCustomFieldValues(local);
        deleteItems(local);

        return rs;
    }

    public double getLocationLatitude(Location location) {
        double latitude = 0;

        String[] geopoints = splitCoordinates(location);
        if (geopoints != null) {
            try {
                // "-30.03, -51.22" gives -30.03; a string with no comma or a non-numeric part
                // gives 0, which cannot be told apart from a real latitude of 0.
                latitude = Double.parseDouble(geopoints[0].trim());
            } catch (NumberFormatException e) {
                latitude = 0;
            }
        }

        return latitude;
    }

    public double getLocationLongitude(Location location) {
        double longitude = 0;

        String[] geopoints = splitCoordinates(location);
        if (geopoints != null && geopoints.length > 1) {
            try {
                // "12.5" without a comma never reaches here; "12.5," splits to one element, and
                // is skipped so the longitude stays 0.
                longitude = Double.parseDouble(geopoints[1].trim());
            } catch (NumberFormatException e) {
                longitude = 0;
            }
        }

        return longitude;
    }

    public boolean hasGeoCoordinates(Task task) {
        boolean geoCoordinates = false;
        Location location = task.getLocation();

        if (location == null) {
            // Lazily loads the location and caches it on the task; an empty result leaves it
            // null.
            DataResult<Location> result = retrieveByCentralId(task.getLocationId());
            location = result.getQueryResult().isEmpty() ? null : result.getQueryResult().get(0);
            task.setLocation(location);
        }

        try {
            // A null location, whether the task had none or none was found, throws here and is
            // caught, giving false.
            String[] geoPoints = TextUtils.split(location.getGeoCoordinate(), ",");

            // Only exactly two parts count, so "1,2,3" and "1" both give false; the parts are not
            // parsed, so "a,b" gives true.
            if (geoPoints != null && geoPoints.length == 2) {
                geoCoordinates = true;
            }
        } catch (Exception ex) {
        }
        return geoCoordinates;
    }

    public HashSet<Long> retrieveAllIds() {
        // Returns central ids, the key used by retrieveByCentralId and deleteByCentralId.
        return locationDao.retrieveAllIds("centralId");
    }


    public DataResult<Location> retrieveByCentralId(long centralId) {
        return locationDao.retrieveByCentralId(centralId);
    }
}
