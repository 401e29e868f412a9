package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, recovered with the SMS code or by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Starts the app, accepts the permission screen and skips the next one, then opens the form;
     * the assertion stops the test early if the flow lands anywhere else.
     */
    private void openForgotMyPassword(AppDriver app) {
        app.launch();
        app.tap("activity_permissions_allow");
        app.tapText("Pular");
        app.tap("activity_login_forgot_my_password");
        assertEquals("ActivityForgotMyPassword", app.screenName());
    }

    private void askRecovery(AppDriver app, String user) {
        app.type("activity_forgotmypassword_workspace", ExampleData.WORKSPACE);
        app.type("activity_forgotmypassword_username", user);
        app.menu("menu_activity_signup_register");
    }

    private void assertShown(AppDriver app, String text) {
        assertTrue(app.texts().toString(), app.texts().contains(text));
    }

    /**
     * Submits one reset attempt, asserts the dialog text and dismisses it, so the caller stays on
     * the reset screen unless the attempt succeeded.
     */
    private void resetWith(AppDriver app, String code, String password, String confirmation, String message) {
        app.type("activity_reset_password_using_sms_code", code);
        app.type("activity_reset_password_using_sms_new_password", password);
        app.type("activity_reset_password_using_sms_new_password_confirmation", confirmation);
        app.menu("menu_activity_signup_register");
        assertShown(app, message);
        app.tapText("Ok");
    }

    @Test
    public void smsCodeSetsTheNewPasswordThatThenLogsIn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            openForgotMyPassword(app);
            askRecovery(app, "Agent");
            assertEquals("ActivityResetPasswordUsingSMS", app.screenName());
            String code = app.auth.getRecoveryCode(ExampleData.WORKSPACE, ExampleData.USER);
            assertNotNull(code);

            // A mismatched confirmation is tried first, with the right code.
            resetWith(app, code, "5678", "5679", "As senhas informadas são diferentes.");
            // Picks a code sure to differ from the real one: if the real code is 000000 the
            // attempt uses 000001, otherwise it uses 000000.
            resetWith(app, code.equals("000000") ? "000001" : "000000", "5678", "5678", "Invalid verification code");
            assertEquals("ActivityResetPasswordUsingSMS", app.screenName());
            resetWith(app, code, "5678", "5678", "Password changed");
            assertEquals("ActivityLogin", app.screenName());

            app.enterLogin(ExampleData.WORKSPACE, ExampleData.USER, "5678");
            assertEquals("ActivityTasksNew", app.screenName());
        }
    }

    @Test
    public void eMailUserIsToldAndUnknownUserRefused() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Registered with an e-mail address, ana is the user whose recovery the app reports as
            // sent by e-mail.
            app.auth.addUser(ExampleData.WORKSPACE, "ana", "1234", "ana@example.com");
            openForgotMyPassword(app);

            askRecovery(app, "nobody");
            assertShown(app, "User not found");
            app.tapText("Ok");
            assertEquals("ActivityForgotMyPassword", app.screenName());

            askRecovery(app, "ana");
            assertShown(app, "Password recovery sent by EMAIL");
            assertNotNull(app.auth.getRecoveryCode(ExampleData.WORKSPACE, "ana"));
            app.tapText("Ok");
            assertEquals("ActivityLogin", app.screenName());
        }
    }
}
