package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.SyncServerStandIn;

/** The routes (guides) of the side menu, one chosen and asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    @Test
    public void chosenRouteIsAskedOfTheServerAndTheTasksShown() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Set before login so the synced parameters already show the routes entry in the
            // drawer.
            app.sync.setSystemParameter("showRoutesButton", "1");
            app.sync.add(SyncServerStandIn.GUIDE, "id", "41", "description", "Rota Norte");
            app.sync.add(SyncServerStandIn.GUIDE, "id", "42", "description", "Rota Sul");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Guia");
            assertEquals("ActivityGuidesNew", app.screenName());
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Rota Norte", "Rota Sul")));

            // Choosing "Rota Sul" must send exactly one request, and its row must hold 42, the id
            // of that guide, not 41.
            app.tapText("Rota Sul");
            assertEquals(app.describe(), "ActivityTasksNew", app.screenName());
            List<List<String>> routes = app.sync.getReceived("ROTEIRO");
            assertEquals(1, routes.size());
            assertTrue(routes.toString(), routes.get(0).contains("42"));
        }
    }

    /**
     * With toggles 1003 and 1034 on, the guides screen is rebuilt after the rotation and still
     * shows the route synced before it.
     */
    @Test
    public void routesStayListedWhenTheDeviceTurns() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.setSystemParameter("showRoutesButton", "1");
            app.sync.add(SyncServerStandIn.GUIDE, "id", "41", "description", "Rota Norte");
            // Material design with the saving of the app's context: a screen made again is kept.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1034");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Guia");
            // Rotating recreates the activity; the checks below run on the new instance.
            app.rotate();
            assertEquals("ActivityGuidesNew", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("Rota Norte"));
        }
    }
}
