/*
 * Sets the login settings to hide the login screen, with or without a default workspace, then
 * launches and grants permissions so the app signs in on its own as a guest. The success test
 * checks that the stored agent token belongs to the guest login and that tasks were synced. The
 * failure test goes twice through the error and retry dialogs and then declines.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without a login screen the app logs in by itself as a guest (the automatic login goes
 * through the visitor login), and offers to retry when that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorAndAutomaticLoginTest {

    /**
     * Exact question shown after each dismissed sign-in error.
     */
    private static final String RETRY_QUESTION = "Não foi possível entrar automaticamente. Deseja tentar novamente?";

    /**
     * Changes the settings object in place and returns it. Tests call it before launch so the
     * start-up reads it, and a null workspace leaves no default.
     */
    private static LoginSettings hideLoginScreen(String defaultWorkspace) {
        LoginSettings settings = new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().getLoginSettings();
        settings.setNotShowLoginScreen(true);
        settings.setDefaultEnvironmentValue(defaultWorkspace);
        return settings;
    }

    @Test
    public void withoutLoginScreenTheAppSignsUpAGuestAndSyncs() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // The auth stand-in numbers its users: the example agent is 1, the guest will be 2.
            app.sync.addAgent("guest2." + ExampleData.WORKSPACE, null, 2, "Guest");
            hideLoginScreen(ExampleData.WORKSPACE);

            app.launch().tap("activity_permissions_allow");

            assertEquals("ActivityTasksNew", app.screenName());
            String token = new AgentService(RuntimeEnvironment.getApplication()).getCurrentAgent().getToken();
            // app.auth maps the current agent's token back to its login, which must be the
            // guest's.
            assertEquals("guest2." + ExampleData.WORKSPACE, app.auth.getLoginOfAccessToken(token));
            assertEquals("Visita semanal", new TaskService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().get(0).getDescription());
        }
    }

    @Test
    public void refusedGuestSignUpOffersRetryAndDecliningLeavesTheApp() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // No default workspace: the auth server refuses a guest without a domain.
            hideLoginScreen(null);

            app.launch().tap("activity_permissions_allow");
            assertTrue(app.texts().toString(), app.texts().contains("Domain is required"));
            app.tapText("Ok");
            assertTrue(app.texts().toString(), app.texts().contains(RETRY_QUESTION));

            // "Sim" retries, fails the same way, and brings back the same error and question.
            app.tapText("Sim");
            assertTrue(app.texts().toString(), app.texts().contains("Domain is required"));
            app.tapText("Ok");
            assertTrue(app.texts().toString(), app.texts().contains(RETRY_QUESTION));
            android.app.Activity screen = app.current();
            app.tapText("Não");
            // The exit closes the app's screens (finishAffinity).
            assertTrue(screen.isFinishing());
            // After declining, the app still counts as on its first login, so the failed attempts
            // recorded no login.
            assertTrue(new LoginService(RuntimeEnvironment.getApplication()).isFirstLogin());
        }
    }
}
