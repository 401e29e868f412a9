/*
 * Turns each stored device snapshot into one record on the shared letter builder and remembers
 * each snapshot's row id, so the caller can delete the sent rows afterwards. The base class's
 * generateEntityData clears the records, calls generateRecordsData and writes the entity only when
 * at least one snapshot exists.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.InfoHistorical;
import com.cyvavik.umovandroid.service.InfoHistoricalService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds HISTORICOINFO records, the snapshots of the device taken at login and when an activity
 * is finalized: activity historical, moment, date, time, date and time, sync counter, platform
 * level and version, SIM and device identifiers, battery, manufacturer, model, phone number,
 * signal, GPS and network state (1 or 0) and the Google Play services status.
 */
public class InfoHistoricalSync extends EntityHistoricalDataGenerator {

    private final List<Long> idsToBeDeletedAfterSent;
    private final InfoHistoricalService infoHistoricalService;

    public InfoHistoricalSync(StringBuilder letterHC, Context context) {
        super("HISTORICOINFO", letterHC);
        infoHistoricalService = new InfoHistoricalService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();
    }

    @Override
    public void generateRecordsData() {
        // Each snapshot yields twenty fields in a fixed order, so a record has nineteen '|'
        // separators; adding or moving a field shifts every later one.
        for (InfoHistorical infoHistorical : infoHistoricalService.retrieveAll().getQueryResult()) {
            HistoricalRecord record = new HistoricalRecord();
            // The six leading values are written as String.valueOf gives them, with a null
            // becoming an empty field.
            record.addField(infoHistorical.getActivityHistoricalId());
            record.addField(infoHistorical.getMoment());
            record.addField(infoHistorical.getDate());
            record.addField(infoHistorical.getTime());
            record.addField(infoHistorical.getDateAndTime());
            record.addField(infoHistorical.getSyncCounter());
            // Device texts such as the model can hold any character, so they are URL encoded and
            // escaped; a model "X|Y" is sent as "X%7CY".
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getPlatformAPILevel());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getPlatformVersion());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getImsi());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getImei());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getIccid());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getBatteryLevel());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getDeviceSerialNumber());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getDeviceManufacturer());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getDeviceModel());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getPhoneNumber());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getSignalLevel());
            // The flags are turned into 1 or 0 here because addField would otherwise write "true"
            // or "false".
            record.addField(infoHistorical.isGpsEnabled() ? 1 : 0);
            record.addField(infoHistorical.isNetworkEnabled() ? 1 : 0);
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(infoHistorical.getStatusGooglePlayServices());
            addRecord(record);
            // The row id is not itself part of the record; ids are kept in the same order as the
            // records.
            idsToBeDeletedAfterSent.add(infoHistorical.getId());
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getInfoHistoricalsIdsToBeDeletedAfterSent() {
        return idsToBeDeletedAfterSent;
    }
}
