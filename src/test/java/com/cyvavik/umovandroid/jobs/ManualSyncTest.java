package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import stubs.server.SyncServerStandIn;

/**
 * The manual sync from the tasks screen sends what the agent left pending (an activity
 * finalized without syncing) and brings what the server has new.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

    /** From the start to the tasks screen, with the task's description shown on its row. */
    static void logIn(AppDriver app) {
        ExampleData.fill(app);
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        // Checking the screen here makes a failed login stop the test at once, instead of failing
        // later on the wrong screen.
        assertEquals("ActivityTasksNew", app.screenName());
    }

    /** Executes the example activity, typing the contact, and leaves it to be sent later. */
    static void executeVisitWithoutSyncing(AppDriver app, String contact) {
        app.tapText("Visita semanal");
        assertEquals("ActivityFieldsNew", app.screenName());
        // The typed contact is the answer that the tests later read back from column 5 of the
        // received HISTORICOCAMPO rows.
        app.type("ttTextBoxEditText", contact);
        app.tapText("Salvar");
        // The list of visible texts is the assertion message, so a failure shows what the screen
        // held.
        assertTrue(app.texts().toString(), app.texts().contains("Deseja sincronizar agora?"));
        // Answering "Não" keeps the finished activity on the device, so only a later manual sync
        // can send it.
        app.tapText("Não");
        assertEquals("ActivityTasksNew", app.screenName());
    }

    @Test
    public void manualSyncSendsPendingActivityAndBringsNewTask() throws Exception {
        try (AppDriver app = new AppDriver()) {
            logIn(app);
            executeVisitWithoutSyncing(app, "Maria");
            // Nothing has reached the server yet, which proves the activity was held back.
            assertEquals(0, app.sync.getReceived("HISTORICOPESQUISA").size());
            // Task 902 and its relation to activity 601 are added only after login, so only the
            // manual sync can bring them.
            app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "501", "description", "Visita extra",
                    "alternativeId", "T902", "locationDescription", "Loja Centro");
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1002", "taskId", "902",
                    "activityTaskId", "601", "executed", "0", "finalized", "0");

            app.menu("menuSync");

            List<List<String>> activities = app.sync.getReceived("HISTORICOPESQUISA");
            assertEquals(1, activities.size());
            // Rows are read by position: column 1 holds the example task 901 and column 2 its
            // activity 601.
            assertEquals("901", activities.get(0).get(1));
            assertEquals("601", activities.get(0).get(2));
            List<List<String>> fields = app.sync.getReceived("HISTORICOCAMPO");
            assertEquals(1, fields.size());
            // Column 4 holds the field id 801 and column 5 the answer typed for it.
            assertEquals("801", fields.get(0).get(4));
            assertEquals("Maria", fields.get(0).get(5));
            // The server's own relation record for task 901 must now be marked finalized with "1".
            assertEquals("1", relationOf(app, "901").get("finalized"));

            assertEquals("ActivityTasksNew", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("Visita extra"));
            // The new task must also be saved in the local store, not only shown on the list.
            assertTrue(new TaskService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().stream()
                    .anyMatch(task -> task.getId() == 902));

            // What was sent is not sent again.
            app.menu("menuSync");
            // A second sync must leave the count at 1, so rows already sent are not queued again.
            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
        }
    }

    @Test
    public void pendingActivityStaysWhenServerCannotBeReached() throws Exception {
        try (AppDriver app = new AppDriver()) {
            logIn(app);
            executeVisitWithoutSyncing(app, "Maria");

            // The old port is kept so it can be restored after the failed attempt.
            int port = pointSyncAt(closedPort());
            app.menu("menuSync");
            // The failed transfer shows an error dialog, which must be dismissed before the next
            // sync.
            assertTrue(app.texts().toString(), app.texts().contains("Erro ao transferir os dados."));
            app.tapText("Ok");

            pointSyncAt(port);
            app.menu("menuSync");
            // The pending activity survived the failure and went exactly once on the retry.
            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
            assertEquals("Maria", app.sync.getReceived("HISTORICOCAMPO").get(0).get(5));
        }
    }

    /**
     * Returns the first server relation with the task id; findFirst().get() throws if none
     * matches, which fails the test.
     */
    private static Map<String, String> relationOf(AppDriver app, String taskId) {
        return app.sync.getRecords(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP).stream()
                .filter(relation -> taskId.equals(relation.get("taskId"))).findFirst().get();
    }

    /** Points the app's sync address at the port; returns the port it had. */
    private static int pointSyncAt(int port) {
        // Only port1 changes, and update stores it so the next sync reads the new value.
        SystemParametersService service = new SystemParametersService(RuntimeEnvironment.getApplication());
        SystemParameters parameters = service.getSystemParameters();
        int previous = parameters.getPort1();
        parameters.setPort1(port);
        service.update(parameters);
        return previous;
    }

    /**
     * Binding port 0 lets the system pick a free port, and closing the socket leaves nothing
     * listening there, so connections to it are refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
