/*
 * Passes the first long of each incoming record to the shared SyncCounterAndVerbasService
 * singleton through setVerbas.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;

public class VerbasExtractor extends EntityExtractor {
    private final SyncCounterAndVerbasService syncCounterAndVerbasService;

    public VerbasExtractor() {
        this.syncCounterAndVerbasService = SyncCounterAndVerbasService.getInstance();
    }

    @Override
    public void extractRecord(RecordData record) {
        syncCounterAndVerbasService.setVerbas(record.getNextLong());
    }
}
