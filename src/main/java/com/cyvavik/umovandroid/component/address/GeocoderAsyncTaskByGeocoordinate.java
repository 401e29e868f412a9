/*
 * Reverse-geocodes one point on an AsyncTask worker thread. The two Double arguments are read as
 * latitude and longitude, and the geocoder is asked for at most one match. That match's parts are
 * copied into a UMovAddress, whose geocoordinate string is rebuilt from the inputs rather than
 * from the match.
 */
package com.cyvavik.umovandroid.component.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the address at a latitude and longitude (the two parameters of execute) with the
 * device's geocoder. The result is null when nothing is found; the geocoordinate is the one looked
 * up.
 */
public class GeocoderAsyncTaskByGeocoordinate extends AsyncTask<Double, Void, UMovAddress> {

    private final Context context;

    public GeocoderAsyncTaskByGeocoordinate(Context context) {
        this.context = context;
    }

    @Override
    protected UMovAddress doInBackground(Double... geocoordinate) {
        // Expects at least two arguments; with fewer, indexing throws, and a null argument fails
        // when unboxed.
        double latitude = geocoordinate[0];
        double longitude = geocoordinate[1];
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            UMovAddress uMovAddress = new UMovAddress();
            uMovAddress.setStreet(address.getThoroughfare());
            uMovAddress.setStreetNumber(address.getSubThoroughfare());
            uMovAddress.setNeighborhood(address.getSubLocality());
            uMovAddress.setZipCode(address.getPostalCode());
            // Where the geocoder gives no locality, the sub-admin area is used as the city.
            uMovAddress.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
            uMovAddress.setState(address.getAdminArea());
            uMovAddress.setCountry(address.getCountryName());
            // Joined with a comma and no space, so -30.03 and -51.23 give "-30.03,-51.23".
            uMovAddress.setGeocoordinate(latitude + "," + longitude);
            return uMovAddress;
        } catch (IOException e) {
            // A geocoder I/O failure returns null, the same as finding no match.
            return null;
        }
    }
}
