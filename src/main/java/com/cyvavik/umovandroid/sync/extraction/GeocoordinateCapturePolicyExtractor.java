/*
 * Replaces the stored capture policies as a whole. onExtractBegin deletes all of them, and then
 * each record becomes one policy, a day of the week as an int plus start and end times kept as
 * strings, which is inserted.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.GeocoordinateCapturePolicy;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;

/**
 * Reads the periods in which geocoordinates may be captured: day of the week, start time and end
 * time. The policies replace the ones stored before.
 */
public class GeocoordinateCapturePolicyExtractor extends EntityExtractor {
    private final GeocoordinateCapturePolicyService geocoordinateCapturePolicyService;

    public GeocoordinateCapturePolicyExtractor(Context context) {
        geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        GeocoordinateCapturePolicy geocoordinateCapturePolicy = new GeocoordinateCapturePolicy();
        // The day arrives as a number and is stored as read.
        geocoordinateCapturePolicy.setDayOfWeek(record.getNextInt());
        // Start and end times are not parsed here, so their text is stored exactly as received.
        geocoordinateCapturePolicy.setStartTime(record.getNextString());
        geocoordinateCapturePolicy.setEndTime(record.getNextString());
        // Plain create is enough because the table was emptied in onExtractBegin.
        geocoordinateCapturePolicyService.create(geocoordinateCapturePolicy);
    }

    @Override
    public CrudService getService() {
        return geocoordinateCapturePolicyService;
    }

    @Override
    public void onExtractBegin() {
        // Runs before the first record, so a header with no records leaves no policy stored.
        geocoordinateCapturePolicyService.deleteAll();
    }
}
