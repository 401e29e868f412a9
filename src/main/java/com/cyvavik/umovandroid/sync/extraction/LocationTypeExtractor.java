/*
 * Builds a LocationType from each record's id and description and passes it straight to the
 * service's createOrUpdate; getService exposes that same service.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationType;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationTypeService;

/**
 * Reads location type records: id and description.
 */
public class LocationTypeExtractor extends EntityExtractor {
    private final LocationTypeService locationTypeService;

    public LocationTypeExtractor(Context context) {
        locationTypeService = new LocationTypeService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        LocationType locationType = new LocationType();
        // A missing or empty id field reads as 0; a non-numeric one throws
        // EntityExtractorException before anything is stored.
        locationType.setId(record.getNextLong());
        locationType.setDescription(record.getNextString());
        locationTypeService.createOrUpdate(locationType);
    }

    @Override
    public CrudService getService() {
        return locationTypeService;
    }
}
