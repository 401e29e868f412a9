/*
 * Collects the connector ids of every record during extraction and, when extraction ends, asks
 * ConnectorService to delete each connector whose id is not among them; getService returns that
 * same service.
 */
package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ids of every connector the agent still has; at the end the other connectors are
 * deleted.
 */
public class ConnectorConferenceExtractor extends EntityExtractor {
    private final ConnectorService connectorService;
    /**
     * Gains one id per record and is not cleared here; a repeated id simply appears twice.
     */
    private final List<Long> ids;

    public ConnectorConferenceExtractor(Context context) {
        connectorService = new ConnectorService(context);
        ids = new ArrayList<Long>();
    }

    @Override
    public void extractRecord(RecordData record) {
        ids.add(record.getNextLong());
    }

    @Override
    public CrudService getService() {
        return connectorService;
    }

    @Override
    public void onExtractEnd() {
        // Must run after all records, so the list holds every id received; running it earlier
        // would delete connectors still to arrive.
        connectorService.deleteConnectorsNotIn(ids);
    }
}
