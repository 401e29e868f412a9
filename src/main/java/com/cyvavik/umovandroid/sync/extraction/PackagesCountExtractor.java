package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.SyncResult;

/**
 * Reads how many packages the server has for this sync, which sizes the progress shown.
 */
public class PackagesCountExtractor extends EntityExtractor {
    private final SyncResult syncResult;

    public PackagesCountExtractor(SyncResult syncResult) {
        this.syncResult = syncResult;
    }

    @Override
    public void extractRecord(RecordData record) {
        // An empty or missing count reads as 0. With several records, the last count wins.
        syncResult.setPackagesCount(record.getNextInt());
    }
}
