package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.AgentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opened from another app, change of user, log off and exit. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserAndExitTest {

    /**
     * The id the auth gives "bia" links the login to the agent named "Bia" in the sync.
     */
    private static void addSecondAgent(AppDriver app) {
        long id = app.auth.addUser(ExampleData.WORKSPACE, "bia", "4321");
        app.sync.addAgent("bia." + ExampleData.WORKSPACE, "4321", id, "Bia");
    }

    /** The agent finalizes the example activity and leaves it to be sent later. */
    private static void finalizeWithoutSync(AppDriver app) {
        FinalizeActivityTest.openExampleTask(app);
        FinalizeActivityTest.fillAndSave(app);
        // "Não" declines the sync, leaving the finalized activity to be sent later.
        app.tapText("Não");
        assertEquals("ActivityTasksNew", app.screenName());
        assertTrue(app.sync.getReceived("HISTORICOPESQUISA").isEmpty());
    }

    private static String currentLogin() {
        return new AgentService(RuntimeEnvironment.getApplication()).getCurrentAgent().getLogin();
    }

    @Test
    public void anotherAppOpensForAnotherUserAfterThePendingDataIsSent() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            addSecondAgent(app);
            finalizeWithoutSync(app);

            // The finalized activity waits to be sent, with nothing left open: it is sent without asking.
            app.launchFromAnotherApp(ExampleData.WORKSPACE, "bia");
            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
            // The data of the agent before is cleared: the start goes on as on a new device.
            assertEquals(null, currentLogin());
            // A cleared start shows the tour first, and "Pular" skips it.
            app.tapText("Pular");
            assertEquals("ActivityLogin", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("bia"));
            app.type("activity_login_password", "4321");
            app.tap("activity_login_enter");
            assertEquals("ActivityTasksNew", app.screenName());
            assertEquals("bia.demo", currentLogin());

            // Opened again for the same user, the app keeps its data.
            app.launchFromAnotherApp(ExampleData.WORKSPACE, "bia");
            // Opened again for the same user, the app goes to the login screen and keeps the
            // agent.
            assertEquals("ActivityLogin", app.screenName());
            assertEquals("bia.demo", currentLogin());
        }
    }

    @Test
    public void logoffChangeOfPersonClearAndExit() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            addSecondAgent(app);
            finalizeWithoutSync(app);

            app.openDrawer();
            app.tapText("Sair");
            app.tapText("Sim");
            assertEquals("ActivityLogin", app.screenName());
            // Logging off keeps the agent's data. Only a login by someone else asks to clear it.
            assertEquals("agent.demo", currentLogin());

            // Another person logs in: the data of the one before is sent first.
            app.type("activity_login_user", "bia");
            app.type("activity_login_password", "4321");
            app.tap("activity_login_enter");
            assertTrue(app.texts().toString(), app.texts().contains("Confirma a limpeza dos dados de login?"));
            app.tapText("Sim");
            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
            assertEquals("ActivityTasksNew", app.screenName());
            assertEquals("bia.demo", currentLogin());

            // Log off, clear the login and leave the app.
            app.openDrawer();
            app.tapText("Sair");
            app.tapText("Sim");
            // The clearing before bia's login reset the tour too.
            app.tapText("Pular");
            assertEquals("ActivityLogin", app.screenName());
            // "Limpar" clears the saved login after a confirmation, so the current login becomes
            // null.
            app.menuText("Limpar");
            app.tapText("Sim");
            assertEquals(null, currentLogin());
            app.tapText("Pular");
            // The login screen is taken before "Sair", since the app's current screen may change
            // after it.
            android.app.Activity login = app.current();
            app.menuText("Sair");
            // finishAffinity (Robolectric finishes the screen it is called on).
            assertTrue(login.isFinishing());
        }
    }
}
