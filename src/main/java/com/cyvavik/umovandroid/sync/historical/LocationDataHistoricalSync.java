/*
 * Reads every stored location-data historical and turns each into one HISTORICODADOSLOCAL record.
 * Each record holds three historical fields, then the location's fields, then the custom fields
 * JSON. No filter is applied here, so everything retrieveAll returns is written. The id of each
 * record written is also kept in a list, which callers read through the getter after generation
 * has run.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationDataHistorical;
import com.cyvavik.umovandroid.service.LocationDataHistoricalService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds HISTORICODADOSLOCAL records for the locations the agent created or edited: the
 * historical id, sync counter, whether a task must be created for a new location (1 or 0), then
 * the location in the column order of the LOCATION table (central id 0 for a new location, up to
 * deny edition), and the custom fields as JSON.
 */
public class LocationDataHistoricalSync extends EntityHistoricalDataGenerator {

    /**
     * Holds the ids of the historicals written as records, in record order; it starts empty and
     * only generateRecordsData fills it, so it stays empty until that runs or when nothing is
     * stored.
     */
    private final List<Long> idsToBeDeletedAfterSent;
    private final LocationDataHistoricalService locationDataHistoricalService;

    public LocationDataHistoricalSync(StringBuilder letterHC, Context context) {
        // The entity name and the caller's builder go to the superclass, and the service is bound
        // to the given context.
        super("HISTORICODADOSLOCAL", letterHC);
        locationDataHistoricalService = new LocationDataHistoricalService(context);
        idsToBeDeletedAfterSent = new ArrayList<Long>();
    }

    @Override
    public void generateRecordsData() {
        // Writes one record per stored historical; an empty query result writes no record and
        // leaves the id list empty. Running this method twice calls addRecord again for each
        // historical and appends each id a second time, since the list is never cleared.
        for (LocationDataHistorical locationDataHistorical : locationDataHistoricalService.retrieveAll().getQueryResult()) {
            Location location = locationDataHistorical.getLocation();
            HistoricalRecord record = new HistoricalRecord();
            // The historical's own id and its sync counter lead the record, ahead of any location
            // column.
            record.addField(locationDataHistorical.getId());
            record.addField(locationDataHistorical.getSyncCounter());
            // Booleans are written as 1 or 0, here and for the deny-edition flag below.
            record.addField(locationDataHistorical.isCreateTaskToNewLocation() ? 1 : 0);
            // The central id is added without escaping; apart from the deny-edition flag, it is
            // the only unescaped column of the location block.
            record.addField(location.getCentralId());
            // From here to the geocoordinate, each location value is escaped and URL-encoded one
            // by one. The sequence of these calls is the column sequence of the record, so adding,
            // removing or moving a call shifts every later field.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getAlternativeId());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDescription());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCorporateName());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getStreetType());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getStreet());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getStreetNumber());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getStreetComplement());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getZipCode());
            // Cellphone and phone numbers are each sent as three separate fields (DDI, DDD and
            // number) rather than as one joined string.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDdiCellphone());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDddCellphone());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumberCellphone());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDdiPhone());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDddPhone());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumberPhone());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getEmail());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNeighborhood());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCity());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getState());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCountry());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getObservation());
            // The numbered groups (five numbers, ten custom fields, five dates and five values)
            // are sent as their getters return them after escaping; unlike in
            // NewTaskConfirmationSync, dates are not reformatted here.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumber1());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumber2());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumber3());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumber4());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getNumber5());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField1());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField2());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField3());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField4());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField5());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField6());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField7());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField8());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField9());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomField10());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDate1());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDate2());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDate3());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDate4());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDate5());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getValue1());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getValue2());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getValue3());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getValue4());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getValue5());
            // Each classification level is written as an id field followed by its description
            // field, six pairs in all.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLevel6Id());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLevel6Description());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLocationTypeId());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLocationTypeDescription());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getClassificationId());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getClassificationDescription());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDimension3Id());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDimension3Description());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLevelAId());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLevelADescription());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLevelXId());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getLevelXDescription());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getCustomFieldsUniqueField());
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getGeoCoordinate());
            record.addField(location.isDenyEdition() ? 1 : 0);
            // The custom fields JSON comes from the historical, not the location, and is escaped
            // like any text; it is the last field of the record.
            record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(locationDataHistorical.getCustomFieldsJson());
            addRecord(record);
            // The id is added only after addRecord returns, so the list holds the ids of the
            // records handed to the superclass.
            idsToBeDeletedAfterSent.add(locationDataHistorical.getId());
        }
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes also shows up in this
     * generator.
     */
    public List<Long> getLocationDataHistoricalsIdsToBeDeletedAfterSent() {
        return idsToBeDeletedAfterSent;
    }
}
