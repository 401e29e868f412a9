/*
 * Reads the current password and the new one twice, then checks them in order: all filled, the two
 * new ones equal, and the agent's password rule. Only if all pass does it call ProfileService with
 * the agent's token. The checks and the request run inside an ActionBehavior, with the texts and
 * the agent captured beforehand. On success AgentService resets its data and the server's message
 * is shown with a go-to-login action; any failure message from the server is just shown. The back
 * button logs off or goes back, depending on an intent extra.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionGoToLogin;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.profile.ProfileService;
import com.cyvavik.umovandroid.type.PasswordValidation;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import me.zenromex.auth.client.model.ChangePasswordResponse;

/**
 * Change of the agent's password, asked by the central after a login. The new password must
 * follow the agent's password rule (letters only, numbers only or both). Once the auth server
 * changes it the agent logs in again with it; cancelling a change the central demands logs off.
 */
public class ActivityChangePasswordNew extends TTActionBarActivity {

    /**
     * When true, the back button runs ActionLogoff instead of ActionBack.
     */
    public static final String ID_EXTRA_IS_FORCED_TO_LOGOFF_IF_CANCELED = "isForcedToLogoffIfCanceled";

    private EditText currentPassword;
    private EditText newPassword;
    private EditText newPasswordConfirmation;
    /**
     * Created in onCreateBusiness and used again inside the action after a successful change.
     */
    private AgentService agentService;

    private void createFields() {
        TextView instructions = (TextView) findViewById(R.id.activity_change_password_new_instructions);
        instructions.setText(R.string.changePasswordInstructions);

        currentPassword = (EditText) findViewById(R.id.activity_change_password_new_current_password);
        currentPassword.setHint(R.string.currentPassword);

        newPassword = (EditText) findViewById(R.id.activity_change_password_new_new_password);
        newPassword.setHint(R.string.newPassword);

        newPasswordConfirmation = (EditText) findViewById(R.id.activity_change_password_new_new_password_confirmation);
        newPasswordConfirmation.setHint(LanguageService.getValue(this, "newUserRegistration.confirmPassword"));
    }

    /**
     * An empty password, or one that breaks no rule, gives null.
     */
    private String getPasswordValidationMessage(PasswordValidation passwordValidation, String password) {
        // matches() tests the whole string, so "abc1" fails LETTERS_ONLY and "1234" passes
        // NUMBERS_ONLY; \p{L} accepts letters of any script, accented ones included. Any other
        // rule accepts every password.
        switch (passwordValidation) {
            case LETTERS_ONLY:
                return password.matches("\\p{L}+") ? null : getString(passwordValidation.getValidationMessageId());
            case NUMBERS_ONLY:
                return password.matches("\\d+") ? null : getString(passwordValidation.getValidationMessageId());
            default:
                return null;
        }
    }

    private void changePassword() {
        // Read here, before the action starts, and captured as finals for its run method.
        final String current = currentPassword.getText().toString();
        final String password = newPassword.getText().toString();
        final String passwordConfirmation = newPasswordConfirmation.getText().toString();
        final Agent agent = agentService.getCurrentAgent();

        new ActionBehavior(this, true) {
            @Override
            public void run() {
                // Computed on every attempt but shown only once the empty and confirmation checks
                // pass, so those messages come first.
                String validationMessage = getPasswordValidationMessage(agent.getPasswordValidation(), password);

                // Only the first failing check's message is shown, and nothing is sent to the
                // server until all checks pass.
                if (TextUtils.isEmpty(current) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirmation)) {
                    showMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
                } else if (!password.equals(passwordConfirmation)) {
                    showMessage(LanguageService.getValue(getActivity(), "newUserRegistration.invalidPasswordConfirmationMessage"));
                } else if (validationMessage != null) {
                    showMessage(validationMessage);
                } else {
                    ChangePasswordResponse response = new ProfileService(getActivity(), null).updateAgentPassword(agent.getToken(), current, password);
                    // Only a successful response leads on to login; on failure the agent stays
                    // here to try again.
                    if (response.isSuccess()) {
                        // The stored password and token are no longer valid, so the next login
                        // is made online with the new password.
                        agentService.prepapreDataAfterChangePassword();
                        ActionGoToLogin actionGoToLogin = new ActionGoToLogin(getActivity(), new LoginService(getActivity()).createLogin(null, null));
                        showMessage(response.getMessage(), actionGoToLogin);
                    } else {
                        showMessage(response.getMessage());
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password_new);

        agentService = new AgentService(this);

        createFields();

        LinkedAction backAction;
        // Defaults to false, so without the extra, back only returns to the previous screen.
        if (getIntent().getBooleanExtra(ID_EXTRA_IS_FORCED_TO_LOGOFF_IF_CANCELED, false)) {
            backAction = new ActionLogoff(this, true);
        } else {
            backAction = new ActionBack(this);
        }
        setActionBarBackButton(getString(R.string.changePassword), backAction);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The register item of the sign-up menu confirms the change.
        getMenuInflater().inflate(R.menu.menu_activity_signup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Base handling runs first for any item, and true is returned regardless.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_activity_signup_register) {
            changePassword();
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Title and icon are themed each time the menu is prepared; the same item from the
        // inflated sign-up menu is looked up twice.
        menu.findItem(R.id.menu_activity_signup_register).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
        menu.findItem(R.id.menu_activity_signup_register).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));
        return true;
    }
}
