package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.model.LocationQueryForNewTask;
import com.cyvavik.umovandroid.service.LocationQueryForNewTaskService;

/**
 * Builds the CONSULTALOCALNOVATAREFA record with the location search the agent typed for a new
 * task: the text and the search mode (0 all fields, 1 alternative id or description).
 */
public class LocationQueryForNewTaskSync extends EntityHistoricalDataGenerator {

    public LocationQueryForNewTaskSync(StringBuilder letterHC) {
        super("CONSULTALOCALNOVATAREFA", letterHC);
    }

    @Override
    public void generateRecordsData() {
        // There is at most one pending query. With none, no CONSULTALOCALNOVATAREFA record is
        // written.
        LocationQueryForNewTask locationQueryForNewTask = new LocationQueryForNewTaskService().getLocationQueryForNewTask();
        if (locationQueryForNewTask == null) {
            return;
        }

        HistoricalRecord record = new HistoricalRecord();
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationQueryForNewTask.getLocalDescription());
        // A missing search mode is sent as an empty field, so the record keeps its two columns.
        record.addField(locationQueryForNewTask.getSearchMode() == null ? "" : locationQueryForNewTask.getSearchMode().getIdentifier());
        addRecord(record);
    }
}
