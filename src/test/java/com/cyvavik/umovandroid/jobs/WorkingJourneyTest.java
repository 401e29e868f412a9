/*
 * Drives the app under Robolectric to check, step by step, that working journeys and work
 * intervals reach the business server started by BusinessServerStandIn. All sync data is seeded
 * before login: the feature toggle, the business URL, the example activity set to end its task,
 * and two extra tasks whose activities open and close the journey. The test then saves the opening
 * activity, finalizes the example task and lets the sync run, checking the device tables and the
 * server's maps after each step. The interval must be stored before the first sync and still open
 * when first posted, so the steps must run in this order.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.TimeWorkIntervalsService;
import com.cyvavik.umovandroid.service.WorkingJourneyReadyToBeSentService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.BusinessServerStandIn;
import stubs.server.SyncServerStandIn;

/**
 * With the working journey enabled (feature 1060), a finalized task makes a working
 * journey of the day, and the activities that start and finish the agent's journey open and close
 * a work interval; the syncs after the finalizations post them to the business server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkingJourneyTest {

    /**
     * Feature id added to the sync's feature toggle list; seeding it is what turns the working
     * journey on for this run.
     */
    private static final String WORKING_JOURNEY = "1060";

    @Test
    public void finalizedTaskAndJourneyIntervalReachTheBusinessServer() throws Exception {
        // Try-with-resources closes both the app and the server, even when an assertion fails
        // midway.
        try (AppDriver app = new AppDriver(); BusinessServerStandIn business = BusinessServerStandIn.start()) {
            ExampleData.fill(app);
            // Like every app.sync change here, this is seeded before logIn, so the session starts
            // with the feature on and with uploads aimed at the business server's URL.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", WORKING_JOURNEY);
            app.sync.setSystemParameter("urlBusiness", business.getUrl());
            // The example activity ends its task (execution type 1), which closes the task's journey of the day.
            app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                    "alternativeId", "A601", "executionType", "1");
            // A second task whose activity starts the agent's journey (working journey control 2).
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "602", "description", "Inicio de jornada", "exhibitionOrder", "2",
                    "alternativeId", "A602", "workingJourneyControl", "2");
            // Each journey activity gets one section and one optional text field (acceptNull 1),
            // 702/803 here and 703/804 below, whose labels are the texts typed after on the form.
            app.sync.add(SyncServerStandIn.SECTION, "id", "702", "activityId", "602", "description", "Jornada",
                    "alternativeId", "S702", "exhibitionOrder", "1");
            app.sync.add(SyncServerStandIn.FIELD, "id", "803", "fieldType", "A", "originalDescription", "Veiculo",
                    "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "702", "orderIndex", "1",
                    "visible", "1", "editable", "1", "alternativeId", "F803");
            // Task 902 and its relationship 1002 list the journey-start activity at location 501,
            // under the description "Jornada do dia" that the test taps.
            app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "501", "description", "Jornada do dia",
                    "alternativeId", "T902", "locationDescription", "Loja Centro");
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1002", "taskId", "902",
                    "activityTaskId", "602", "executed", "0", "finalized", "0");
            // A third task whose activity finishes the journey (working journey control 3).
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "603", "description", "Fim de jornada", "exhibitionOrder", "3",
                    "alternativeId", "A603", "workingJourneyControl", "3");
            app.sync.add(SyncServerStandIn.SECTION, "id", "703", "activityId", "603", "description", "Encerramento",
                    "alternativeId", "S703", "exhibitionOrder", "1");
            app.sync.add(SyncServerStandIn.FIELD, "id", "804", "fieldType", "A", "originalDescription", "Km final",
                    "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "703", "orderIndex", "1",
                    "visible", "1", "editable", "1", "alternativeId", "F804");
            app.sync.add(SyncServerStandIn.TASK, "id", "903", "locationId", "501", "description", "Fim do dia",
                    "alternativeId", "T903", "locationDescription", "Loja Centro");
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1003", "taskId", "903",
                    "activityTaskId", "603", "executed", "0", "finalized", "0");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Jornada do dia");
            assertEquals("ActivityFieldsNew", app.screenName());
            app.typeAfter("Veiculo", "ABC1234");
            app.tapText("Salvar");
            // Answering "Não" leaves the save unsent, yet the interval is already stored, so
            // exactly one row exists before any sync.
            app.tapText("Não");
            assertEquals(1, new TimeWorkIntervalsService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().size());

            app.tapText("Visita semanal");
            FinalizeActivityTest.fillAndSave(app);
            // Finalizing the example task queues exactly one journey in the ready-to-be-sent table
            // before the sync runs.
            assertEquals(1, new WorkingJourneyReadyToBeSentService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().size());
            // Answering "Sim" lets the sync run, posting the queued journey and the still-open
            // interval.
            app.tapText("Sim");

            assertEquals("ActivityTasksNew", app.screenName());
            Map<String, String> journeys = business.getWorkingJourneys();
            // The map's text is the failure message, so a wrong count shows what did arrive.
            assertEquals(journeys.toString(), 1, journeys.size());
            String journeyKey = journeys.keySet().iterator().next();
            assertTrue(journeyKey, journeyKey.startsWith("901_"));
            // A posted journey leaves the device table, unlike the open interval checked below.
            assertTrue(new WorkingJourneyReadyToBeSentService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().isEmpty());

            Map<String, String> intervals = business.getTimeWorkIntervals();
            assertEquals(intervals.toString(), 1, intervals.size());
            JsonObject interval = JsonParser.parseString(intervals.values().iterator().next()).getAsJsonObject();
            // The interval is read from its posted JSON body: type must be "T" and finalHour
            // absent, since only the start activity has been done.
            assertEquals("T", interval.get("type").getAsString());
            assertTrue(interval.toString(), !interval.has("finalHour"));
            // The journey is still open: the interval stays on the device, to be sent again when closed.
            assertEquals(1, new TimeWorkIntervalsService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().size());

            // Finishing the journey closes the interval, which the server then replaces and the device drops.
            app.tapText("Fim do dia");
            app.typeAfter("Km final", "120");
            app.tapText("Salvar");
            app.tapText("Sim");
            intervals = business.getTimeWorkIntervals();
            // A count of one after the second post shows the closed interval took the open one's
            // place; two entries would mean both were kept.
            assertEquals(intervals.toString(), 1, intervals.size());
            interval = JsonParser.parseString(intervals.values().iterator().next()).getAsJsonObject();
            // finalHour must now be present and non-empty, and only then does the device table
            // empty out.
            assertTrue(interval.toString(), interval.has("finalHour") && !interval.get("finalHour").getAsString().isEmpty());
            assertTrue(new TimeWorkIntervalsService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().isEmpty());
        }
    }
}
