package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.SyncResult;

/**
 * Reads the server's answer to the sync: whether it was accepted (1 or 0), the message to show,
 * and whether the agent's login is no longer valid (1 or 0).
 */
public class SyncResultExtractor extends EntityExtractor {
    private final SyncResult syncResult;

    public SyncResultExtractor(SyncResult syncResult) {
        this.syncResult = syncResult;
    }

    @Override
    public void extractRecord(RecordData record) {
        // Any status other than 1, including an empty field, counts as not accepted.
        syncResult.setStatusOk(record.getNextBooleanAs1Or0());
        String message = record.getNextString();
        // A missing message becomes an empty string, so the result never holds null here.
        syncResult.setMessage(message == null ? "" : message);
        syncResult.setInvalidLoginFromInsideApplication(record.getNextBooleanAs1Or0());
    }
}
