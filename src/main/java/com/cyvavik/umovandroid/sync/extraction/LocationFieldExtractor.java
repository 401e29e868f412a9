package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationFieldService;

/**
 * Reads the fields of the location form: field id, label, value, value description and whether it
 * is mandatory. The fields replace the ones stored before.
 */
public class LocationFieldExtractor extends EntityExtractor {
    private final LocationFieldService locationFieldService;

    public LocationFieldExtractor(Context context) {
        locationFieldService = new LocationFieldService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        LocationField locationField = new LocationField();
        // The field id is an int, not a long. LocationFieldValueExtractor reads it as an int too.
        locationField.setFieldId(record.getNextInt());
        locationField.setLabel(record.getNextString());
        locationField.setValue(record.getNextString());
        locationField.setValueDescription(record.getNextString());
        locationField.setMandatory(record.getNextBooleanAs1Or0());
        locationFieldService.create(locationField);
    }

    @Override
    public CrudService getService() {
        return locationFieldService;
    }

    @Override
    public void onExtractBegin() {
        // This runs before the first record, so an entity sent with no records leaves the form
        // with no fields.
        locationFieldService.deleteAll();
    }
}
