/*
 * Turns two-step login on in the app's settings, logs in with an empty password, and reads the
 * expected code straight from app.auth to type into the verification screen. The SMS test checks
 * that the right code leads to the task list with tasks synced. The e-mail test resends the code
 * and checks that the older code is refused and nothing is received by the sync side.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login in two steps, with a code the auth server sends by SMS or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class TwoStepLoginTest {

    /**
     * View id of the code field on the verification screen, shared by both tests.
     */
    private static final String CODE_INPUT = "activity_two_phases_sms_authentication_verification_input_edit_text";

    /**
     * Changes the stored login settings and must run before logIn so the login sees the flag.
     */
    private static void enableTwoSteps() {
        new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().getLoginSettings()
                .setTwoStepsSMSAuthentication(true);
    }

    @Test
    public void codeSentBySmsLogsInAndSyncsTasks() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            enableTwoSteps();
            // Even with an empty password, the login stops at the code screen once two steps are
            // on.
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, "");
            assertEquals("ActivityTwoPhasesSMSAuthenticationVerificationInput", app.screenName());
            assertTrue(app.texts().contains("Informe o código enviado por SMS."));

            // The code is taken from app.auth for this workspace and user, the same code the
            // screen expects.
            app.type(CODE_INPUT, app.auth.getLoginCode(ExampleData.WORKSPACE, ExampleData.USER));
            app.tap("confirmToken");

            assertEquals("ActivityTasksNew", app.screenName());
            // The first stored task carries the example description, showing the sync ran after
            // the code was accepted.
            assertEquals("Visita semanal", new TaskService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().get(0).getDescription());
        }
    }

    @Test
    public void codeByEmailIsResentAndOnlyTheNewCodeIsAccepted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // This user has an e-mail address, and the prompt and the resend button asserted next
            // both name e-mail.
            app.auth.addUser("acme", "maria", "secret", "maria@acme.example");
            enableTwoSteps();
            app.logIn("acme", "maria", "");
            assertTrue(app.texts().toString(), app.texts().contains("Informe o código enviado por e-mail."));
            assertTrue(app.texts().contains("Reenviar e-mail"));
            String firstCode = app.auth.getLoginCode("acme", "maria");

            app.tap("resendSMSButton");
            assertEquals("E-mail reenviado.", ShadowToast.getTextOfLatestToast());
            String secondCode = app.auth.getLoginCode("acme", "maria");
            // Resending issues a new code, so the two codes differ.
            assertNotEquals(firstCode, secondCode);

            app.type(CODE_INPUT, firstCode);
            app.tap("confirmToken");
            assertEquals("ActivityTwoPhasesSMSAuthenticationVerificationInput", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("Invalid verification code"));
            // No "CABECALHO" record reached the sync side, so the refused code led to no sync.
            assertFalse(app.sync.getReceived("CABECALHO").size() > 0);
        }
    }
}
