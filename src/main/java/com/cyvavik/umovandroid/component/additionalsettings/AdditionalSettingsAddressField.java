/*
 * Plain settings holder with no setters. Values arrive only when AdditionalSettingsFactory,
 * through Gson, fills the fields from JSON keys that match the field names, so renaming a field
 * changes which key it reads. Keys absent from the JSON leave their fields false.
 */
package com.cyvavik.umovandroid.component.additionalsettings;

/**
 * Additional settings of an address field: which parts of the address are mandatory, and whether
 * the address must be geocoded (and found) when it is confirmed.
 */
public class AdditionalSettingsAddressField {

    private boolean mandatoryStreet;
    private boolean mandatoryNumber;
    private boolean mandatoryComplement;
    private boolean mandatoryNeighborhood;
    private boolean mandatoryZipcode;
    private boolean mandatoryCity;
    private boolean mandatoryState;
    private boolean mandatoryCountry;
    private boolean mandatoryGeocoordinate;
    /**
     * The JSON key must use this exact spelling, or Gson leaves the flag false.
     */
    private boolean getAndValidateGecoordinatesOnSave;

    public boolean isMandatoryStreet() {
        return mandatoryStreet;
    }

    public boolean isMandatoryNumber() {
        return mandatoryNumber;
    }

    public boolean isMandatoryComplement() {
        return mandatoryComplement;
    }

    public boolean isMandatoryNeighborhood() {
        return mandatoryNeighborhood;
    }

    public boolean isMandatoryZipcode() {
        return mandatoryZipcode;
    }

    public boolean isMandatoryCity() {
        return mandatoryCity;
    }

    public boolean isMandatoryState() {
        return mandatoryState;
    }

    public boolean isMandatoryCountry() {
        return mandatoryCountry;
    }

    public boolean isMandatoryGeocoordinate() {
        return mandatoryGeocoordinate;
    }

    public boolean isGetAndValidateGecoordinatesOnSave() {
        return getAndValidateGecoordinatesOnSave;
    }
}
