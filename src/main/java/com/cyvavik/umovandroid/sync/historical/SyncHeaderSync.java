package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.model.SyncHeader;

/**
 * Writes the CABECALHO entity that opens every sync: the header fields the URL does not carry
 * (login, password, device id, whether the device must be validated, whether the sync sends data,
 * the push alias and the battery level).
 */
public class SyncHeaderSync extends EntityHistoricalDataGenerator {

    /**
     * Supplied by the caller. This generator only reads it.
     */
    private final SyncHeader syncHeader;

    public SyncHeaderSync(StringBuilder letterHC, SyncHeader syncHeader) {
        super("CABECALHO", letterHC);
        this.syncHeader = syncHeader;
    }

    @Override
    public void generateRecordsData() {
        HistoricalRecord record = new HistoricalRecord();
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(syncHeader.getLogin());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(syncHeader.getPassword());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(syncHeader.getDeviceId());
        // Both flags go as 1 or 0. The battery level is sent as given, while the text fields
        // around it are escaped and URL-encoded.
        record.addField(syncHeader.getMustValidateDeviceId() ? 1 : 0);
        record.addField(syncHeader.isSyncMustSendData() ? 1 : 0);
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(syncHeader.getPushDeviceAlias());
        record.addField(syncHeader.getBatteryLevel());
        addRecord(record);
    }
}
