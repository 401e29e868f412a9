/*
 * Collects device facts from PhoneParametersService and writes them as one INFO record, which is
 * handed to the superclass together with the builder the caller passed in.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.service.PhoneParametersService;

/**
 * Builds the INFO record describing the device: device id, brand, model, API level, screen size
 * and density, chip id and whether NFC is on (1 or 0).
 */
public class InfoSync extends EntityHistoricalDataGenerator {

    private final PhoneParametersService phoneParametersService;

    public InfoSync(StringBuilder letterHC, Context context) {
        // Hands the entity name and the caller's builder to the superclass, and builds the service
        // once per generator from the given context.
        super("INFO", letterHC);
        phoneParametersService = new PhoneParametersService(context);
    }

    @Override
    public void generateRecordsData() {
        HistoricalRecord record = new HistoricalRecord();
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(phoneParametersService.getDeviceId());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(phoneParametersService.getBrand());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(phoneParametersService.getBuildModel());
        // The API level and the NFC flag are added as they are, while the string values are
        // escaped and URL-encoded; the order of these calls sets the field order of the record.
        record.addField(phoneParametersService.getAPILevel());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(phoneParametersService.getScreenSize());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(phoneParametersService.getScreenDensity());
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(phoneParametersService.getChipId());
        record.addField(phoneParametersService.isNFCEnabled() ? 1 : 0);
        addRecord(record);
    }
}
