/*
 * Lets a user request a password reset: it builds the instructions header, the workspace field and
 * the username field from the stored settings properties, then passes the workspace and username,
 * both lower-cased, to ActionForgotMyPassword. Both onOkButton and the menu item submit the same
 * way. onCreateBusiness must load currentSettingsProperties before the create methods run, because
 * each of them reads it.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionForgotMyPassword;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.mask.ConfigureMaskOnField;
import com.cyvavik.umovandroid.util.mask.MaskListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityForgotMyPassword extends TTActionBarActivity {
    private TextView instructionsHeader;
    private EditText workspace;
    private LinearLayout dividerWorkspace;
    private EditText username;
    private SettingsProperties currentSettingsProperties;

    private void createInstructionsHeader() {
        instructionsHeader = (TextView) findViewById(R.id.activity_forgotmypassword_instructionsHeader);
        instructionsHeader.setText(LanguageService.getValue(this, "forgotMyPassword.instructionsHeader"));
    }

    private void createUsernameField() {
        username = (EditText) findViewById(R.id.activity_forgotmypassword_username);
        username.setHint(getUsernameHint());

        // Applies the CPF or CNPJ mask when login settings enable it, then limits input to 50
        // characters.
        ConfigureMaskOnField.setMaskWhenConfigurate(username, currentSettingsProperties.getLoginSettings().isUsingMaskCPFOnLogin(), currentSettingsProperties.getLoginSettings().isUsingMaskCNPJOnLogin());

        username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    private void createWorkspaceField() {
        workspace = (EditText) findViewById(R.id.activity_forgotmypassword_workspace);
        workspace.setHint(LanguageService.getValue(this, "newUserRegistration.workspace"));
        // When a default workspace is configured, it fills the field, and the field and its
        // divider are hidden, so the user enters only a username.
        if (!TextUtils.isEmpty(currentSettingsProperties.getDefaultWorkspaceForgotPassword())) {
            workspace.setText(currentSettingsProperties.getDefaultWorkspaceForgotPassword());
            workspace.setVisibility(View.GONE);

            dividerWorkspace = (LinearLayout) findViewById(R.id.activity_forgotmypassword_dividerworkspace);
            dividerWorkspace.setVisibility(View.GONE);
        }
    }

    /**
     * Both values are lower-cased before sending, so "ACME" and "acme" submit the same request.
     */
    private void forgotMyPassword(String workspace, String user) {
        new ActionForgotMyPassword(getActivity(), workspace.toLowerCase(), user.toLowerCase()).execute();
    }

    private String getUsernameHint() {
        // Falls back to the "newUserRegistration.user" text when no custom placeholder is
        // configured.
        if (TextUtils.isEmpty(currentSettingsProperties.getUserPlaceholderOnFogotPassword())) {
            return LanguageService.getValue(this, "newUserRegistration.user");
        } else {
            return currentSettingsProperties.getUserPlaceholderOnFogotPassword();
        }
    }

    private String getUsernameText() {
        // When either mask is on, MaskListener.unmask removes the mask before sending; otherwise
        // the typed text is sent as is.
        if (currentSettingsProperties.getLoginSettings().isUsingMaskCPFOnLogin() || currentSettingsProperties.getLoginSettings().isUsingMaskCNPJOnLogin()) {
            return MaskListener.unmask(username.getText().toString());
        } else {
            return username.getText().toString();
        }
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgot_my_password);

        currentSettingsProperties = new SettingsPropertiesService(this).getSettingsProperties();

        createInstructionsHeader();
        createWorkspaceField();
        createUsernameField();

        setActionBarBackButton(LanguageService.getValue(this, getString(R.string.forgotPassword)), new ActionBack(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_signup, menu);
        return true;
    }

    /**
     * Submits the same way as the menu item.
     */
    public void onOkButton(View v) {
        forgotMyPassword(workspace.getText().toString(), getUsernameText());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_signup_register:
                forgotMyPassword(workspace.getText().toString(), getUsernameText());
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reuses the signup menu resource, retitled with the "newUserRegistration.title" text in
        // the theme colour and given the themed "icon_check" icon.
        menu.findItem(R.id.menu_activity_signup_register).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "newUserRegistration.title")));
        menu.findItem(R.id.menu_activity_signup_register).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));

        return true;
    }
}
