/*
 * Logs in over the example data and checks which task screen opens and what it lists, depending on
 * the feature toggles and system parameters queued on app.sync before the login. Each test builds
 * its own AppDriver in try-with-resources, so the driver is closed even when an assertion fails.
 * Screens are recognised by the activity name from screenName(), and content by the visible texts.
 * The describe() text is passed as the assertion message, so a failure prints what the screen
 * showed.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SyncServerStandIn;

/**
 * The task list after the login, in the three interfaces the synced feature toggles choose
 * (old UI, material design, the expandable LaRepublica sections), and the location disclosure that
 * comes first when the environment tracks the GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    /** The example data (its task rows show the task and its location), with the feature toggles given. */
    private static AppDriver startWith(String... featureIds) throws Exception {
        AppDriver app = new AppDriver();
        ExampleData.fill(app);
        // The toggles are queued before any login, so the login's sync already carries them. With
        // no ids the loop adds nothing, and the default interface (ActivityTasksNew, as the first
        // test asserts) is used.
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        return app;
    }

    @Test
    public void oldUiListsTheTaskAsListAndAsGrid() throws Exception {
        try (AppDriver app = startWith()) {
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityTasksNew", app.screenName());
            // The row must show the task description and its location description together; "SEM
            // TIPO" is also expected in this list.
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("SEM TIPO", "Visita semanal", "Loja Centro")));

            // Switching to the grid layout must still show the same task.
            app.tap("showAsGrid");
            assertTrue(app.describe(), app.texts().contains("Visita semanal"));
        }
    }

    @Test
    public void materialDesignListsTheTask() throws Exception {
        try (AppDriver app = startWith("1003")) {
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityTasksMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita semanal", "Loja Centro")));

            // menuText returns the driver, so both menu entries run in one chain. The list ends
            // expanded, which is why the task must be visible again.
            app.menuText("Recolher tudo").menuText("Expandir tudo");
            assertTrue(app.describe(), app.texts().contains("Visita semanal"));
        }
    }

    @Test
    public void laRepublicaShowsTheTaskInAnExpandableGridSection() throws Exception {
        try (AppDriver app = startWith("1008")) {
            // The parameter is set before logIn so it arrives with the login's sync, alongside
            // toggle 1008.
            app.sync.setSystemParameter("viewTaskTypeLR", "8");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityTasksMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("SEM TIPO", "Visita semanal")));

            // The first tap collapses the "SEM TIPO" section and hides its task. The second tap
            // reopens it, so the section is checked both ways.
            app.tapText("SEM TIPO");
            assertFalse(app.describe(), app.texts().contains("Visita semanal"));
            app.tapText("SEM TIPO");
            assertTrue(app.describe(), app.texts().contains("Visita semanal"));
        }
    }

    @Test
    public void gpsTrackingAsksTheLocationAfterItsDisclosureThenListsTasks() throws Exception {
        try (AppDriver app = startWith()) {
            // With a GPS tracking interval present, the login stops at the location disclosure,
            // and the task list comes only after its continue button.
            app.sync.setSystemParameter("gpsTrackingTimeInterval", "60");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityLocationDisclosure", app.screenName());

            app.tap("activity_location_disclosure_continue");
            assertEquals("ActivityTasksNew", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Visita semanal"));
        }
    }
}
