package com.cyvavik.umovandroid.component.address;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An address as the address field keeps it. The field's answer is this object as JSON (Gson, so
 * the JSON keys are the attribute names) and its readable value is toString(), which is also the
 * text sent to the geocoder. The geocoordinate is "latitude,longitude".
 */
public class UMovAddress implements Serializable {

    /**
     * With a fixed serialVersionUID, adding fields keeps earlier serialized objects readable.
     */
    private static final long serialVersionUID = 1L;

    private String street;
    private String streetNumber;
    private String complement;
    private String neighborhood;
    private String zipCode;
    private String city;
    private String state;
    private String country;
    /**
     * Left out of toString, so it never reaches the text sent to the geocoder.
     */
    private String geocoordinate;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGeocoordinate() {
        return geocoordinate;
    }

    public void setGeocoordinate(String geocoordinate) {
        this.geocoordinate = geocoordinate;
    }

    /**
     * Null or empty values are skipped along with their separator, and values are trimmed.
     */
    private static void append(StringBuilder builder, String separator, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The separator goes only between parts; the first filled part never gets one.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value.trim());
        }
    }

    /**
     * The filled parts only, for example "Rua A, 10, apto 2 - Centro, Porto Alegre - RS,
     * 90000-000, Brasil".
     */
    @Override
    public String toString() {
        // Example: with only neighborhood "Centro" and city "Porto Alegre" the text is "Centro,
        // Porto Alegre", with no leading " - ".
        StringBuilder builder = new StringBuilder();
        // The street is always first, so its separator is never used.
        append(builder, "", street);
        append(builder, ", ", streetNumber);
        append(builder, ", ", complement);
        append(builder, " - ", neighborhood);
        append(builder, ", ", city);
        append(builder, " - ", state);
        append(builder, ", ", zipCode);
        append(builder, ", ", country);
        return builder.toString();
    }
}
