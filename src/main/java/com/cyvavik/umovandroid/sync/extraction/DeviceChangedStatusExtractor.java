package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.DeviceChangedStatus;

/**
 * Reads what the server says about the device of the agent: the status code (0 not changed, 1
 * changed, 2 deprecated) and the message to show.
 */
public class DeviceChangedStatusExtractor extends EntityExtractor {
    /**
     * The caller owns this object. The extractor only fills it and stores nothing, so getService
     * stays null.
     */
    private final DeviceChangedStatus deviceChangedStatus;

    public DeviceChangedStatusExtractor(DeviceChangedStatus deviceChangedStatus) {
        this.deviceChangedStatus = deviceChangedStatus;
    }

    @Override
    public void extractRecord(RecordData record) {
        deviceChangedStatus.setStatus(DeviceChangedStatus.Status.parseByIdentifier(record.getNextInt()));
        String message = record.getNextString();
        // A missing message becomes "", so readers never get null.
        deviceChangedStatus.setMessage(message == null ? "" : message);
    }
}
