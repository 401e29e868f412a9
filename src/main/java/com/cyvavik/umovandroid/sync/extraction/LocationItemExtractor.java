/*
 * Turns each record of three numeric fields into a LocationItem and stores it, creating new rows
 * and updating known ones. The set of stored ids loaded when extraction begins decides between the
 * two. Ids created during the run are added to that set.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationItem;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationItemService;

import java.util.HashSet;

/**
 * Reads the items linked to a location: id, location and item.
 */
public class LocationItemExtractor extends EntityExtractor {
    private final LocationItemService locationItemService;
    /**
     * Ids already stored, loaded in onExtractBegin; a record with one of them updates its row.
     */
    private HashSet<Long> ids;

    public LocationItemExtractor(Context context) {
        locationItemService = new LocationItemService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        LocationItem locationItem = new LocationItem();
        locationItem.setId(record.getNextLong());
        locationItem.setLocationId(record.getNextLong());
        locationItem.setItemId(record.getNextLong());

        // Needs onExtractBegin to have filled ids first; before that ids is null and this throws
        // NullPointerException.
        if (ids.contains(locationItem.getId())) {
            locationItemService.update(locationItem);
        } else {
            locationItemService.create(locationItem);
            // Adding the id makes a later record with the same id in this run an update, not a
            // second create.
            ids.add(locationItem.getId());
        }
    }

    @Override
    public CrudService getService() {
        return locationItemService;
    }

    @Override
    public void onExtractBegin() {
        ids = locationItemService.retrieveAllIds();
    }
}
