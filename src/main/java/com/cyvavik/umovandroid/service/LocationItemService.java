/*
 * Thin service over LocationItemDAO for location-item links, which are looked up and deleted by
 * location central id.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationItemDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationItem;

import java.util.HashSet;

public class LocationItemService extends CrudService<LocationItem> {

    private LocationItemDAO locationItemDao = (LocationItemDAO) getDAO();

    public LocationItemService(Context context) {
        super(new LocationItemDAO(context));
    }

    /**
     * Deletes by the location's central id, not its local id, so a Location holding only a central
     * id is enough; LocationService relies on this.
     */
    public DataResult<LocationItem> deleteByLocal(Location location) {
        return locationItemDao.deleteByLocationId(location.getCentralId());
    }

    public long getIdByLocationAndItem(long locationCentralId, long itemCentralId) {
        return locationItemDao.getIdByLocationAndItem(locationCentralId, itemCentralId);
    }

    public boolean hasItemsOnLocation(long locationCentralId) {
        return locationItemDao.hasItemsOnLocation(locationCentralId);
    }

    public HashSet<Long> retrieveAllIds() {
        // Collects the local "id" column, unlike LocationService, which collects central ids.
        return locationItemDao.retrieveAllIds("id");
    }
}
