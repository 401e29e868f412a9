package com.cyvavik.umovandroid.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder: as Robolectric's, it answers any position with the addresses a test set,
 * but every Geocoder shares them, since the app makes a new one for each look-up.
 * For the tests whose path looks an address up: {@code @Config(shadows = ShadowGeocoderOfTheDevice.class)}.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderOfTheDevice {

    /**
     * Static, so every Geocoder the app creates answers with the same list.
     */
    private static List<Address> fromLocation = new ArrayList<>();

    public static void setFromLocation(List<Address> addresses) {
        fromLocation = addresses;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The result is a view of the list the test passed in; a maxResults above its size returns
        // it all.
        return fromLocation.subList(0, Math.min(maxResults, fromLocation.size()));
    }

    @Resetter
    public static void reset() {
        // Robolectric calls this after each test, so one test's addresses never reach the next.
        fromLocation = new ArrayList<>();
    }
}
