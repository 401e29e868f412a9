package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.model.sync.SyncOptions;

/**
 * Builds the ROTEIRO record asking the server for the route (guide) the agent chose: its id.
 */
public class GuideSync extends EntityHistoricalDataGenerator {

    private final SyncOptions syncOptions;

    public GuideSync(StringBuilder letterHC, SyncOptions syncOptions) {
        super("ROTEIRO", letterHC);
        this.syncOptions = syncOptions;
    }

    @Override
    public void generateRecordsData() {
        HistoricalRecord record = new HistoricalRecord();
        // Always one record; a null route id is sent as an empty field, which still writes
        // "ROTEIRO=^*".
        record.addField(syncOptions.getRouteId());
        addRecord(record);
    }
}
