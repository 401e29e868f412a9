package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.service.NewLocationService;

/**
 * Reads the central id and description the server gave to the location the agent created, so a
 * task can be offered for it.
 */
public class NewLocationExtractor extends EntityExtractor {
    private final NewLocationService newLocationService;

    public NewLocationExtractor() {
        newLocationService = new NewLocationService();
    }

    @Override
    public void extractRecord(RecordData record) {
        // Each record overwrites both values, so with several records only the last one counts. A
        // missing id reads as 0.
        newLocationService.setNewLocationCentralId(record.getNextLong());
        newLocationService.setNewLocationDescription(record.getNextString());
    }
}
