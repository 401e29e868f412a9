/*
 * Collects each location found by a new-task query into an in-memory list. When extraction ends,
 * it hands the whole list at once to a new LocationQueryResultService, so nothing is stored record
 * by record. Empty date fields become null dates instead of reaching the formatter.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.service.LocationQueryResultService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the locations found for the query of a new task: location id, description, details,
 * address, observation, and the start and end dates (yyyy-MM-dd HH:mm:ss) proposed for the task.
 * They replace the results of the previous query.
 */
public class LocationQueryResultExtractor extends EntityExtractor {
    /**
     * Created once with the extractor and never cleared here, so it holds every record read
     * through this instance.
     */
    private final List<LocationQueryResult> locationQueryResults;
    private final DateFormatter dateFormatter;

    public LocationQueryResultExtractor() {
        locationQueryResults = new ArrayList<LocationQueryResult>();
        dateFormatter = new DateFormatter();
    }

    @Override
    public void extractRecord(RecordData record) {
        LocationQueryResult locationQueryResult = new LocationQueryResult();
        locationQueryResult.setLocationId(record.getNextLong());
        locationQueryResult.setDescription(record.getNextString());
        locationQueryResult.setLocationDetails(record.getNextString());
        locationQueryResult.setLocationAddress(record.getNextString());
        locationQueryResult.setObservation(record.getNextString());
        locationQueryResult.setStartDate(parseDate(record.getNextString()));
        locationQueryResult.setEndDate(parseDate(record.getNextString()));
        // Each result gets its own empty filter list, so no two results share one.
        locationQueryResult.setFilters(new ArrayList<TaskField>());
        locationQueryResults.add(locationQueryResult);
    }

    @Override
    public void onExtractEnd() {
        new LocationQueryResultService().setLocationQueryResults(locationQueryResults);
    }

    private Date parseDate(String dateAndTime) {
        // A field missing from the record reads as null and an empty one as ""; both give a null
        // date. A blank but non-empty value such as " " still goes to the formatter.
        if (dateAndTime == null || dateAndTime.length() == 0) {
            return null;
        }
        return dateFormatter.convertStringInternalFormatToDateAndTime(dateAndTime);
    }
}
