/*
 * Maps each location record onto a Location by reading sixty-two columns in a fixed order. It then
 * updates or inserts the location depending on whether its central id is in the id set loaded at
 * onExtractBegin. That set is the only state shared between records and grows with each insert, so
 * onExtractBegin must run before the first extractRecord.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LocationService;

import java.util.HashSet;

/**
 * Reads location records, in the column order of the LOCATION table from the central id on, and
 * creates or updates each location by its central id.
 */
public class LocationExtractor extends EntityExtractor {
    private final LocationService locationService;
    /**
     * Ids already stored, loaded in onExtractBegin; a record with one of them updates its row.
     */
    private HashSet<Long> ids;

    public LocationExtractor(Context context) {
        locationService = new LocationService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        Location location = new Location();
        // The central id comes first and is the key that decides update or create below.
        location.setCentralId(record.getNextLong());
        location.setAlternativeId(record.getNextString());
        location.setDescription(record.getNextString());
        location.setCorporateName(record.getNextString());
        location.setStreetType(record.getNextString());
        location.setStreet(record.getNextString());
        location.setStreetNumber(record.getNextString());
        location.setStreetComplement(record.getNextString());
        location.setZipCode(record.getNextString());
        // Cellphone and phone each come as three separate string parts, read in this order.
        location.setDdiCellphone(record.getNextString());
        location.setDddCellphone(record.getNextString());
        location.setNumberCellphone(record.getNextString());
        location.setDdiPhone(record.getNextString());
        location.setDddPhone(record.getNextString());
        location.setNumberPhone(record.getNextString());
        location.setEmail(record.getNextString());
        location.setNeighborhood(record.getNextString());
        location.setCity(record.getNextString());
        location.setState(record.getNextString());
        location.setCountry(record.getNextString());
        location.setObservation(record.getNextString());
        // The numbered, date and value columns are all read as strings; no parsing happens here,
        // so their text is stored as received.
        location.setNumber1(record.getNextString());
        location.setNumber2(record.getNextString());
        location.setNumber3(record.getNextString());
        location.setNumber4(record.getNextString());
        location.setNumber5(record.getNextString());
        location.setCustomField1(record.getNextString());
        location.setCustomField2(record.getNextString());
        location.setCustomField3(record.getNextString());
        location.setCustomField4(record.getNextString());
        location.setCustomField5(record.getNextString());
        location.setCustomField6(record.getNextString());
        location.setCustomField7(record.getNextString());
        location.setCustomField8(record.getNextString());
        location.setCustomField9(record.getNextString());
        location.setCustomField10(record.getNextString());
        location.setDate1(record.getNextString());
        location.setDate2(record.getNextString());
        location.setDate3(record.getNextString());
        location.setDate4(record.getNextString());
        location.setDate5(record.getNextString());
        location.setValue1(record.getNextString());
        location.setValue2(record.getNextString());
        location.setValue3(record.getNextString());
        location.setValue4(record.getNextString());
        location.setValue5(record.getNextString());
        // From here the columns come as id and description pairs, both as strings.
        location.setLevel6Id(record.getNextString());
        location.setLevel6Description(record.getNextString());
        location.setLocationTypeId(record.getNextString());
        location.setLocationTypeDescription(record.getNextString());
        location.setClassificationId(record.getNextString());
        location.setClassificationDescription(record.getNextString());
        location.setDimension3Id(record.getNextString());
        location.setDimension3Description(record.getNextString());
        location.setLevelAId(record.getNextString());
        location.setLevelADescription(record.getNextString());
        location.setLevelXId(record.getNextString());
        location.setLevelXDescription(record.getNextString());
        location.setCustomFieldsUniqueField(record.getNextString());
        // The geocoordinate arrives as one string and is not split here.
        location.setGeoCoordinate(record.getNextString());
        // The only boolean column of the record, sent as 1 or 0.
        location.setDenyEdition(record.getNextBooleanAs1Or0());
        // The last column read; a read added for a new column belongs below this line.
        location.setUrlIconDownload(record.getNextString());

        // Example: ids {10, 11}; a record with 11 updates, a record with 12 is created and 12 is
        // added, so a second 12 in the same package then updates.
        if (ids.contains(location.getCentralId())) {
            locationService.update(location);
        } else {
            locationService.create(location);
            // Adding after create keeps a central id repeated within the package from being
            // inserted twice.
            ids.add(location.getCentralId());
        }
    }

    @Override
    public CrudService getService() {
        return locationService;
    }

    @Override
    public void onExtractBegin() {
        // Loaded once per extraction; a record is checked against this set, not against the table.
        ids = locationService.retrieveAllIds();
    }
}
