package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.SyncServerStandIn;

/** The start, and the login with user and password, down to the synced tasks. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Test
    public void startAsksPermissionsShowsTourThenLoginSyncsTasks() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.launch();
            assertEquals("ActivityPermissions", app.screenName());
            app.tap("activity_permissions_allow");
            assertEquals("ActivityTour", app.screenName());
            app.tapText("Pular");
            assertEquals("ActivityLogin", app.screenName());

            // enterLogin is used here because the screens before the login were already passed by
            // hand above.
            app.enterLogin(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            assertEquals("ActivityTasksNew", app.screenName());
            List<Task> tasks = new TaskService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult();
            // The example data holds a single task, so exactly one is stored after the sync.
            assertEquals(1, tasks.size());
            assertEquals("Visita semanal", tasks.get(0).getDescription());
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndStaysOnLogin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // logIn runs the whole start in one call, with a wrong password.
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, "wrong");
            assertEquals("ActivityLogin", app.screenName());
            // The message is matched as a part of some text, not as a whole text.
            assertTrue(app.texts().toString(), app.texts().stream().anyMatch(text -> text.contains("Invalid password")));
            // No "CABECALHO" record was received, which shows the refused login never reached the
            // sync exchange.
            assertFalse(app.sync.getReceived("CABECALHO").size() > 0);
        }
    }
}
