package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationFieldValue;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationFieldValueService;

/**
 * Reads the values of the location form fields for each location: location, field id, value and
 * value description, and creates or updates each one.
 */
public class LocationFieldValueExtractor extends EntityExtractor {
    private final LocationFieldValueService locationFieldValueService;

    public LocationFieldValueExtractor(Context context) {
        locationFieldValueService = new LocationFieldValueService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        LocationFieldValue locationFieldValue = new LocationFieldValue();
        locationFieldValue.setLocationId(record.getNextLong());
        // The field id is read as an int, the same way LocationFieldExtractor reads it.
        locationFieldValue.setFieldId(record.getNextInt());
        locationFieldValue.setValue(record.getNextString());
        locationFieldValue.setValueDescription(record.getNextString());
        // A value already stored is updated. Values not sent again are kept, since nothing here
        // deletes.
        locationFieldValueService.createOrUpdate(locationFieldValue);
    }

    @Override
    public CrudService getService() {
        return locationFieldValueService;
    }
}
