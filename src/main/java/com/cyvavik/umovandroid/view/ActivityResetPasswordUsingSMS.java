/*
 * Takes the workspace and user from the launching intent, builds the code and password fields and
 * a resend button, and confirms through the register item of the sign-up menu. Choosing that item
 * reads the three fields. Inside an ActionBehavior it then checks that none is empty and that both
 * passwords match before asking AuthService to reset the password with the workspace, user and
 * code. A successful answer shows the server's message and then goes back. A failed one shows the
 * message and leaves the screen open with its input.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionForgotMyPassword;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;

/**
 * Second step of the password recovery by SMS: the agent types the code he received and the new
 * password, and the auth server changes it. The code can be sent again.
 */
public class ActivityResetPasswordUsingSMS extends TTActionBarActivity {

    /**
     * Extra keys for the workspace and user of the recovery; both are sent again with the resend
     * request and with the reset.
     */
    public static final String ID_EXTRA_WORKSPACE = "com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.workspace";
    public static final String ID_EXTRA_USER = "com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.user";

    private String workspace;
    private String user;
    private EditText verificationCode;
    private EditText newPassword;
    private EditText newPasswordConfirmation;

    /**
     * Sets the texts and hints of the instructions, the three input fields and the resend button;
     * it must run after setContentView, since it looks the views up in that layout.
     */
    private void createFields() {
        TextView instructions = (TextView) findViewById(R.id.activity_reset_password_using_sms_instructions);
        instructions.setText(R.string.resetPasswordUsingSMSInstructions);

        verificationCode = (EditText) findViewById(R.id.activity_reset_password_using_sms_code);
        verificationCode.setHint(R.string.verificationCode);
        // The codes sent by the auth server have six digits.
        verificationCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        newPassword = (EditText) findViewById(R.id.activity_reset_password_using_sms_new_password);
        newPassword.setHint(LanguageService.getValue(this, "newUserRegistration.password"));

        newPasswordConfirmation = (EditText) findViewById(R.id.activity_reset_password_using_sms_new_password_confirmation);
        newPasswordConfirmation.setHint(LanguageService.getValue(this, "newUserRegistration.confirmPassword"));

        Button resendCode = (Button) findViewById(R.id.activity_reset_password_using_sms_resend);
        resendCode.setText(R.string.resendSMS);
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new recovery request sends a new code and reopens this screen for it.
                new ActionForgotMyPassword(ActivityResetPasswordUsingSMS.this, workspace, user).execute();
            }
        });
    }

    /**
     * The texts are read on the calling thread before the behavior runs, and are final so the
     * anonymous behavior can use them.
     */
    private void resetPassword() {
        final String code = verificationCode.getText().toString();
        final String password = newPassword.getText().toString();
        final String passwordConfirmation = newPasswordConfirmation.getText().toString();

        new ActionBehavior(this, true) {
            @Override
            public void run() {
                // Empty fields are checked first, so two blank passwords get the fill-all-fields
                // message instead of passing the equality test; with the code empty and passwords
                // "a" and "b", only the first message appears.
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirmation)) {
                    showMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
                } else if (!password.equals(passwordConfirmation)) {
                    showMessage(LanguageService.getValue(getActivity(), "newUserRegistration.invalidPasswordConfirmationMessage"));
                } else {
                    // The confirmation is sent along with the password, although both are already
                    // known to be equal at this point.
                    AuthService authService = new AuthService(getActivity());
                    VerificationCodeRecoverResponse response = authService.resetPassword(workspace, user, code, password, passwordConfirmation);
                    if (authService.isSuccessfulResponse(response)) {
                        // With the password changed the agent goes back to log in with it.
                        showMessage(response.getMessage(), new ActionBack(getActivity()));
                    } else {
                        // On failure only the message from the server response is shown, and the
                        // typed code and passwords stay in their fields.
                        showMessage(response.getMessage());
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password_using_sms);

        workspace = getIntent().getStringExtra(ID_EXTRA_WORKSPACE);
        user = getIntent().getStringExtra(ID_EXTRA_USER);

        createFields();

        // The back button's title is looked up in LanguageService with the text of the
        // forgotPassword string resource as its key.
        setActionBarBackButton(LanguageService.getValue(this, getString(R.string.forgotPassword)), new ActionBack(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The register item of the sign-up menu confirms the new password.
        getMenuInflater().inflate(R.menu.menu_activity_signup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handling runs first; only the register item starts the reset, and every item is
        // reported as handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_activity_signup_register) {
            resetPassword();
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both lookups find the same register item, whose title and icon follow the custom theme
        // like the other OK buttons.
        menu.findItem(R.id.menu_activity_signup_register).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
        menu.findItem(R.id.menu_activity_signup_register).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));
        return true;
    }
}
