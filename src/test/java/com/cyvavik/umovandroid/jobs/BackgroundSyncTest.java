/*
 * Checks that the periodic background sync brings a task added on the server after login into the
 * local database and onto the task list. The test sets automaticSyncPeriod to 1 and runs services,
 * then logs in and records how many CABECALHO messages the server has received. It then adds task
 * 902 with its activity relationship and waits on the local task table.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SyncServerStandIn;

/** The automatic background send and receive, every automaticSyncPeriod minutes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Test
    public void backgroundSyncBringsNewTask() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.setSystemParameter("automaticSyncPeriod", "1");
            // Services are enabled before logging in, because the next assertions expect the
            // background sync service to be running once the tasks screen shows.
            app.runServices();
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityTasksNew", app.screenName());
            assertNotNull(app.service(BackgroundSyncDataService.class));
            // This is a baseline count, and a later count above it shows that at least one more
            // exchange reached the server.
            int headers = app.sync.getReceived("CABECALHO").size();

            app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "501", "description", "Visita extra",
                    "alternativeId", "T902", "locationDescription", "Loja Centro");
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1002", "taskId", "902",
                    "activityTaskId", "601", "executed", "0", "finalized", "0");
            // The service's timers receive and send once a minute, while the agent stays on the tasks.
            TaskService taskService = new TaskService(RuntimeEnvironment.getApplication());
            // Waits until the local task table holds both 901 and 902, which can only happen after
            // a background receive.
            app.waitUntil(() -> taskService.retrieveAll().getQueryResult().size() == 2);
            assertEquals(2, taskService.retrieveAll().getQueryResult().size());
            assertTrue(app.sync.getReceived("CABECALHO").size() > headers);
            // The tasks screen is left and reopened before its texts are checked for the new task.
            app.leaveAndReturn();
            assertTrue(app.describe(), app.texts().contains("Visita extra"));
        }
    }
}
