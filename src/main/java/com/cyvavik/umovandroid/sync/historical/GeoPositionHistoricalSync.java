package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;

/**
 * Builds the HISTORICOGEOPOSICAO records sent to the geo-position server: one per capture waiting
 * to be sent (the first record of each capture), with identifier, action, activity, task,
 * captured and location coordinates, date, hour, observation, provider, GPS, network and battery
 * state, retries, precision, validity and the distances to the last coordinate and the last
 * execution. The ids written are kept, comma separated, to delete them after the send.
 */
public class GeoPositionHistoricalSync extends EntityHistoricalDataGenerator {

    private final StringBuilder ids;
    private GeoPositionHistoricalService geoPositionHistoricalService;

    public GeoPositionHistoricalSync() {
        // Gets its own StringBuilder instead of a shared letter, because this entity is returned
        // on its own as a string.
        super("HISTORICOGEOPOSICAO", new StringBuilder());
        ids = new StringBuilder();
    }

    /**
     * The entity text, or "" when there is nothing to send.
     */
    public String generateEntityData(Context context) {
        // The service needs a Context, so it is created here; generateEntityData() without a
        // Context must not run before this, as the service is still null.
        geoPositionHistoricalService = new GeoPositionHistoricalService(context);
        generateEntityData();
        // Neither this builder nor ids is reset between calls; each call appends to what earlier
        // calls wrote.
        return getLetterHC().toString();
    }

    @Override
    public void generateRecordsData() {
        for (GeoPositionHistorical geoPositionHistorical : geoPositionHistoricalService.retrieveUniqueHistoricalsToSend()) {
            HistoricalRecord record = new HistoricalRecord();
            // Only identifier, observation and provider are free text and escaped; coordinates,
            // flags and counters are written as String.valueOf gives them, null as empty.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(geoPositionHistorical.getIdentifier());
            record.addField(geoPositionHistorical.getAction());
            record.addField(geoPositionHistorical.getActivityTaskId());
            record.addField(geoPositionHistorical.getTaskId());
            record.addField(geoPositionHistorical.getLatitude());
            record.addField(geoPositionHistorical.getLongitude());
            record.addField(geoPositionHistorical.getLocationLatitude());
            record.addField(geoPositionHistorical.getLocationLongitude());
            record.addField(geoPositionHistorical.getDate());
            record.addField(geoPositionHistorical.getHour());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(geoPositionHistorical.getObservation());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(geoPositionHistorical.getProvider());
            record.addField(geoPositionHistorical.getHasGPS());
            record.addField(geoPositionHistorical.getGpsEnabled());
            record.addField(geoPositionHistorical.getNetworkEnabled());
            record.addField(geoPositionHistorical.getPhoneBatteryLevel());
            record.addField(geoPositionHistorical.getNumberOfRetries());
            record.addField(geoPositionHistorical.getPrecision());
            record.addField(geoPositionHistorical.getGeocoordinateValid());
            record.addField(geoPositionHistorical.getDistanceLastGeocoordinate());
            record.addField(geoPositionHistorical.getDistanceLastExecution());
            addRecord(record);

            // Comma only between ids, never leading: ids 4, 9 and 15 give "4,9,15".
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(geoPositionHistorical.getId());
        }
    }

    public String getIds() {
        return ids.toString();
    }
}
