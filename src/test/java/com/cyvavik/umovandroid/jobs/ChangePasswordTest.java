/*
 * Checks the password change the sync server can demand at login. After ExampleData.fill,
 * requestPasswordChange marks the agent's login, so logIn lands on ActivityChangePasswordNew
 * instead of the tasks. The change helper types the three fields and submits, and assertRefused
 * confirms the agent is still on that screen with the expected message before dismissing it. One
 * test accepts a new password and logs in with it; the other goes through the refusals and shows
 * that backing out logs off.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The change of password the central asks for after a login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * The login the sync server knows the agent by: user and workspace joined by a dot.
     * requestPasswordChange and addAgent both key on it.
     */
    private static final String SYNC_LOGIN = ExampleData.USER + "." + ExampleData.WORKSPACE;

    /**
     * Fills current, new and confirmation in that order, then submits through the menu item whose
     * id carries the signup prefix; this screen takes that item as its change action.
     */
    private void change(AppDriver app, String current, String password, String confirmation) {
        app.type("activity_change_password_new_current_password", current);
        app.type("activity_change_password_new_new_password", password);
        app.type("activity_change_password_new_new_password_confirmation", confirmation);
        app.menu("menu_activity_signup_register");
    }

    /**
     * The screen name check proves a refusal keeps the agent on the change screen. Tapping Ok
     * closes the message so the next change call types into the fields again.
     */
    private void assertRefused(AppDriver app, String message) {
        assertEquals("ActivityChangePasswordNew", app.screenName());
        assertTrue(app.texts().toString(), app.texts().contains(message));
        app.tapText("Ok");
    }

    @Test
    public void changedPasswordIsTheOneOfTheNextLogin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Set before logIn so the login that follows is answered with the demand to change the
            // password.
            app.sync.requestPasswordChange(SYNC_LOGIN);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityChangePasswordNew", app.screenName());

            // The current password is the example one and both new entries match, so the change is
            // accepted.
            change(app, ExampleData.PASSWORD, "5678", "5678");
            assertTrue(app.texts().toString(), app.texts().contains("Password changed"));
            app.tapText("Ok");
            // After the success message the app goes back to login, not to the tasks, so the agent
            // has to log in again.
            assertEquals("ActivityLogin", app.screenName());

            // The next login is online, with the new password, and the central asks no more.
            app.enterLogin(ExampleData.WORKSPACE, ExampleData.USER, "5678");
            assertEquals("ActivityTasksNew", app.screenName());
        }
    }

    @Test
    public void refusedChangesAndCancelLogsOff() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // The agent is registered again with passwordValidation set to 2; this is the setting
            // under which the test expects a password with letters to be refused.
            Map<String, String> agent = new HashMap<>();
            agent.put("centralId", "1");
            agent.put("name", "Agent Demo");
            agent.put("passwordValidation", "2");
            app.sync.addAgent(SYNC_LOGIN, ExampleData.PASSWORD, agent);
            app.sync.requestPasswordChange(SYNC_LOGIN);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            // Four refusals in turn, all on the same screen: empty fields, a confirmation that
            // differs, letters in the password, and a wrong current password.
            change(app, ExampleData.PASSWORD, "", "");
            assertRefused(app, "Todos os campos devem ser preenchidos.");
            change(app, ExampleData.PASSWORD, "5678", "5679");
            assertRefused(app, "As senhas informadas são diferentes.");
            change(app, ExampleData.PASSWORD, "abcd", "abcd");
            assertRefused(app, "A senha deve conter somente números.");
            change(app, "9999", "5678", "5678");
            assertRefused(app, "Invalid current password");

            // The change was demanded: leaving it logs off.
            app.back();
            assertEquals("ActivityLogin", app.screenName());
        }
    }
}
