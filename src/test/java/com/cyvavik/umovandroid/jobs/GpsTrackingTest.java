package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cyvavik.umovandroid.androidservice.GpsTrackingService;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.AgentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.GpsServerStandIn;

/** The GPS tracking of the agent, kept while the app runs and sent to the GPS server by the sync. */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackingTest {

    @Test
    public void trackedPositionReachesGpsServerOnSync() throws Exception {
        try (AppDriver app = new AppDriver(); GpsServerStandIn gps = GpsServerStandIn.start()) {
            ExampleData.fill(app);
            // These are set before logIn, so they are in place when the app first gets its
            // parameters.
            app.sync.setSystemParameter("gpsTrackingTimeInterval", "5");
            app.sync.setSystemParameter("gpsTrackingMinimalCoordinatePrecision", "50");
            app.sync.setSystemParameter("urlGeoPosition", gps.getUrl());
            app.runServices();
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            // Before tracking, the app tells how it uses the location and then asks for it.
            assertEquals("ActivityLocationDisclosure", app.screenName());
            app.tap("activity_location_disclosure_continue");
            assertEquals(app.describe(), "ActivityTasksNew", app.screenName());
            assertNotNull(app.service(GpsTrackingService.class));

            // Each position the device gives is kept, unless less precise than the server asks for.
            LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // Accuracy 8 is within the 50 asked, so this fix is kept; the second, at 300, is over
            // it and dropped, and the third, at 10, is kept, which gives the two positions checked
            // below.
            shadowOf(locationManager).simulateLocation(location(-30.0346, -51.2177, 8, 0));
            app.settle();
            shadowOf(locationManager).simulateLocation(location(-29.9, -51.1, 300, 6000));
            app.settle();
            shadowOf(locationManager).simulateLocation(location(-30.0500, -51.2000, 10, 12000));
            app.settle();

            app.menu("menuSync");

            String token = new AgentService(RuntimeEnvironment.getApplication()).getCurrentAgent().getToken();
            List<Map<String, String>> positions = gps.getPositions(token);
            assertEquals(2, positions.size());
            assertEquals("1", positions.get(0).get("action"));
            assertEquals(-30.0346, Double.parseDouble(positions.get(0).get("latitude")), 1e-6);
            assertEquals(-51.2177, Double.parseDouble(positions.get(0).get("longitude")), 1e-6);
            assertEquals(-30.05, Double.parseDouble(positions.get(1).get("latitude")), 1e-6);
            // The precision sent is the third fix's accuracy, 10, written as a whole number.
            assertEquals("10", positions.get(1).get("precision"));
        }
    }

    /**
     * Builds a GPS fix millisLater after now on both clocks: wall time in milliseconds and elapsed
     * realtime in nanoseconds, so 6000 ms becomes 6,000,000,000 ns.
     */
    private static Location location(double latitude, double longitude, float accuracy, long millisLater) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() + millisLater);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + millisLater * 1000000L);
        return location;
    }
}
