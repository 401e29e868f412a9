/*
 * Builds the sign-up form and sends its values for registration. onCreateBusiness loads the
 * settings properties and sign-up settings, then creates each field from them. Each field's
 * visibility, hint, length limit and mask comes from those settings. The phone, area-code,
 * country-code and enterprise fields are bound only when extra sign-up data is enabled, so
 * register falls back to empty strings for them. register gathers every value into a Bundle under
 * fixed keys and hands it to ActionActivitySignUpRegister. Facebook sign-up starts from a button
 * and relies on onActivityResult forwarding results to FacebookService.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivitySignUpRegister;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.login.ActionDoLoginFacebookAuthentication;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SignUpSettingsService;
import com.cyvavik.umovandroid.util.InputFilterWithMinMax;
import com.cyvavik.umovandroid.util.mask.ConfigureMaskOnField;
import com.cyvavik.umovandroid.util.mask.MaskListener;
import com.cyvavik.umovandroid.util.mask.OnMaskTextChanged;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySignUp extends TTActionBarActivity {
    private SettingsProperties settingsProperties;
    private SignUpSettings signUpSettings;
    /**
     * Holds the device's default locale as text, for example "pt_BR". register sends it as
     * BUNDLE_IDIOM.
     */
    private String idiomAccordingDevice;
    private EditText idd;
    private EditText ddd;
    private EditText enterprise;
    /**
     * Set only inside register when both alternative-identifier flags are on. It keeps its last
     * value across later register calls.
     */
    private String loginWithMask;
    private EditText username;
    private EditText phone;
    private EditText login;
    private EditText password;
    private EditText passwordConfirmation;
    private EditText email;
    private EditText workspace;

    /**
     * Created only when isSshampooCompilation is true. getSshampooUserTypeAnswer is called only
     * under that same check.
     */
    private TTUniqueListNew sshampooUserType;
    private LinearLayout sshampooUserTypeContainer;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signup);
        getLayoutInflater().inflate(R.layout.activity_signup, null).bringToFront();

        // Both settings objects must be loaded before the create methods run, since every one of
        // them reads signUpSettings or settingsProperties.
        settingsProperties = new SettingsPropertiesService(this).getSettingsProperties();
        signUpSettings = new SignUpSettingsService(this).getSignUpSettings();
        sshampooUserTypeContainer = (LinearLayout) findViewById(R.id.sshampooUserTypeContainer);

        // Order matters: createEmailField sets the email field's next focus toward the idd, ddd or
        // phone fields that createDdiDddPhoneAndEnterpriseFields configures.
        createWorkspaceField();
        createUsernameField();
        createLoginField();
        createPasswordField();
        createPasswordConfirmationField();
        createEmailField();
        createDdiDddPhoneAndEnterpriseFields();
        createSshampooUserType();

        setIdiomAccordingDevice();
        setActionBarBackButton(LanguageService.getValue(this, getString(R.string.userNotRegistered)), new ActionBack(this));
        showOrHideFacebookButton();
    }

    private void createSshampooUserType() {
        if (isSshampooCompilation()) {
            // The list has a single option with value "0". It is preselected, and its clear button
            // is hidden, so it always holds an answer.
            List<SimpleModel> list = new ArrayList<SimpleModel>(4);
            list.add(new SimpleModel("0", "Profissional", ""));
            sshampooUserType = new TTUniqueListNew("Tipo de Usuário", this, list, null, true, false);
            sshampooUserType.setDoNotShowClearButton(true);
            sshampooUserTypeContainer.addView(sshampooUserType.createView(this, false));
            sshampooUserTypeContainer.setVisibility(View.VISIBLE);
            // Any exception from preselecting "0" is swallowed, so the rest of the form is still
            // built.
            try {
                sshampooUserType.setAnswer("0");
            } catch (Exception ignored) {
            }

            findViewById(R.id.sshampooMessage).setVisibility(View.VISIBLE);
        }
    }

    private boolean isSshampooCompilation() {
        // The comparison ignores case, so "Sshampoo" and "SSHAMPOO" also match.
        return settingsProperties.getCompilation().equalsIgnoreCase("sshampoo");
    }

    private InputFilter[] filterForEnterpriseField() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is not a letter or digit, "" is returned,
                // which rejects the whole insertion. For example, pasting "ab-c" adds nothing, not
                // "abc". Returning null accepts the change unaltered.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }

                return null;
            }
        };

        return new InputFilter[]{inputFilter};
    }

    private void createDdiDddPhoneAndEnterpriseFields() {
        if (signUpSettings.isShowExtraDataSignup()) {
            findViewById(R.id.activity_signup_phone_and_enterprise_container).setVisibility(View.VISIBLE);

            idd = (EditText) findViewById(R.id.activity_signup_idd);
            idd.setHint(signUpSettings.getIdd().getDescription());
            // A non-empty default value is filled in and the field is made unfocusable, so the
            // user cannot edit it. Without a default the field stays editable.
            if (!TextUtils.isEmpty(signUpSettings.getIdd().getDefaultValue())) {
                idd.setFocusable(false);
                idd.setFocusableInTouchMode(false);
                idd.setText(signUpSettings.getIdd().getDefaultValue());
            }
            idd.setVisibility(signUpSettings.getIdd().isVisible() ? View.VISIBLE : View.GONE);
            idd.setNextFocusForwardId(R.id.activity_signup_ddd);

            ddd = (EditText) findViewById(R.id.activity_signup_ddd);
            ddd.setHint(signUpSettings.getDdd().getDescription());
            ddd.setVisibility(signUpSettings.getDdd().isVisible() ? View.VISIBLE : View.GONE);
            ddd.setNextFocusForwardId(R.id.activity_signup_phone);

            phone = (EditText) findViewById(R.id.activity_signup_phone);
            phone.setFilters(new InputFilter[]{getPhoneInputFilter()});
            phone.setHint(signUpSettings.getPhone().getDescription());
            phone.setVisibility(signUpSettings.getPhone().isVisible() ? View.VISIBLE : View.GONE);

            enterprise = (EditText) findViewById(R.id.activity_signup_enterprise);
            enterprise.setHint(LanguageService.getValue(this, "newUserRegistration.enterprise"));
            enterprise.setFilters(filterForEnterpriseField());
            // The enterprise field and the view10 divider share one flag, so they hide and show
            // together.
            enterprise.setVisibility(signUpSettings.isHideEnvironmentField() ? View.GONE : View.VISIBLE);

            findViewById(R.id.view10).setVisibility(signUpSettings.isHideEnvironmentField() ? View.GONE : View.VISIBLE);
        }
    }

    private InputFilter getPhoneInputFilter() {
        // With the min/max setting on, InputFilterWithMinMax is built with 8 and 9. Otherwise the
        // plain LengthFilter only caps input at 9 characters.
        if (signUpSettings.isUsingMaxAndMinFromPhoneField()) {
            return new InputFilterWithMinMax(8, 9);
        }

        return new InputFilter.LengthFilter(9);
    }

    private void createEmailField() {
        email = (EditText) findViewById(R.id.activity_signup_email);
        email.setHint(signUpSettings.getEmail().getDescription());
        // The email field is capped at 50 characters. When it doubles as the login, register reads
        // the login value from this field.
        email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        email.setVisibility(signUpSettings.getEmail().isVisible() ? View.VISIBLE : View.GONE);

        setNextFocusWhenNecessary();
    }

    private void createPasswordConfirmationField() {
        passwordConfirmation = (EditText) findViewById(R.id.activity_signup_password_confirmation);
        passwordConfirmation.setHint(signUpSettings.getConfirmPassword().getDescription());
        // Both password fields are capped at 10 characters. Their raw text is sent unmodified as
        // BUNDLE_PASSWORD and BUNDLE_PASSWORD_CONFIRMATION.
        passwordConfirmation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    private void createPasswordField() {
        password = (EditText) findViewById(R.id.activity_signup_password);
        password.setHint(signUpSettings.getPassword().getDescription());
        password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    private void createLoginField() {
        login = (EditText) findViewById(R.id.activity_signup_login);
        login.setHint(signUpSettings.getLogin().getDescription());
        login.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // When the email is used as the login, the login field and its bottom line are hidden.
        // register then reads the login from the email field.
        login.setVisibility(signUpSettings.isUseEmailAsLoginAndAlternativeIdentifierOnSignUp() ? View.GONE : View.VISIBLE);
        ConfigureMaskOnField.setMaskWhenConfigurate(login, signUpSettings.isUsingMaskCPF(), signUpSettings.isUsingMaskCNPJ());

        findViewById(R.id.activity_signup_login_bottom_line).setVisibility(signUpSettings.isUseEmailAsLoginAndAlternativeIdentifierOnSignUp() ? View.GONE : View.VISIBLE);
    }

    private void createUsernameField() {
        username = (EditText) findViewById(R.id.activity_signup_username);
        username.setHint(signUpSettings.getUser().getDescription());

        // With caps enabled, the AllCaps filter turns typed letters into upper case and the input
        // type requests a caps keyboard. Both modes cap the text at 100 characters.
        if (signUpSettings.isShowUserKeyboardCaps()) {
            username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100), new InputFilter.AllCaps()});
            username.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
    }

    private void createWorkspaceField() {
        workspace = (EditText) findViewById(R.id.activity_signup_workspace);
        // The workspace is shown read-only, prefilled with the default workspace. Its text is
        // still sent in register and used for Facebook sign-up even when the field is hidden.
        workspace.setFocusable(false);
        workspace.setFocusableInTouchMode(false);
        workspace.setHint(LanguageService.getValue(this, "newUserRegistration.workspace"));
        workspace.setText(settingsProperties.getDefaultWorkspace());
        workspace.setVisibility(signUpSettings.isHideEnvironmentField() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to FacebookService after the superclass has seen it.
        FacebookService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_signup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_activity_signup_register)
            register();

        return true;
    }

    private void register() {
        Bundle bundle = new Bundle();

        bundle.putString("BUNDLE_WORKSPACE", workspace.getText().toString());
        bundle.putString("BUNDLE_USERNAME", username.getText().toString());
        // The login comes from the email field when email serves as the login. Otherwise it comes
        // from the login field, passed through getTextByLoginField.
        if (signUpSettings.isUseEmailAsLoginAndAlternativeIdentifierOnSignUp()) {
            bundle.putString("BUNDLE_LOGIN", email.getText().toString());
        } else {
            if (signUpSettings.isSaveLoginOnAlternativeIdentifier() && signUpSettings.isSaveLoginOnAlternativeIdentifierWithMask()) {
                // A mask listener is attached only while the current login text is copied into
                // loginWithMask, then removed again. This leaves the field's listeners as they
                // were before the call.
                OnMaskTextChanged onMaskTextChanged = new OnMaskTextChanged(login, signUpSettings.isUsingMaskCPF(), signUpSettings.isUsingMaskCNPJ());
                login.addTextChangedListener(onMaskTextChanged);
                loginWithMask = login.getText().toString();
                login.removeTextChangedListener(onMaskTextChanged);
            }
            bundle.putString("BUNDLE_LOGIN", getTextByLoginField(login.getText().toString()));
        }
        bundle.putString("BUNDLE_PASSWORD", password.getText().toString());
        bundle.putString("BUNDLE_PASSWORD_CONFIRMATION", passwordConfirmation.getText().toString());
        bundle.putString("BUNDLE_EMAIL", email.getText().toString());
        bundle.putString("BUNDLE_IDIOM", idiomAccordingDevice);
        bundle.putBoolean("BUNDLE_EXTRA_DATA_SIGNUP", signUpSettings.isShowExtraDataSignup());
        // These four fields are bound only when extra sign-up data is on. When they are null, an
        // empty string is sent in their place.
        bundle.putString("BUNDLE_IDD", idd != null ? idd.getText().toString() : "");
        bundle.putString("BUNDLE_DDD", ddd != null ? ddd.getText().toString() : "");
        bundle.putString("BUNDLE_PHONE", phone != null ? phone.getText().toString() : "");
        bundle.putString("BUNDLE_ENTERPRISE", enterprise != null ? enterprise.getText().toString() : "");
        bundle.putBoolean("BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST", signUpSettings.isMemorizeUserPasswordOnSignUpApiRequest());
        bundle.putBoolean("BUNDLE_IS_SSHAMPOO_COMPILATION", isSshampooCompilation());
        if (isSshampooCompilation()) {
            bundle.putString("BUNDLE_SSHAMPOO_USER_TYPE", getSshampooUserTypeAnswer());
        }
        // An empty or null loginWithMask is sent as "".
        bundle.putString("BUNDLE_LOGIN_WITH_MASK", !TextUtils.isEmpty(loginWithMask) ? loginWithMask : "");

        new ActionActivitySignUpRegister(this, bundle).execute();
    }

    private String getSshampooUserTypeAnswer() {
        return this.sshampooUserType.getAnswerExternalValue();
    }

    private String getTextByLoginField(String text) {
        String textByLoginField;

        // When a CPF or CNPJ mask is configured, the text is passed through MaskListener.unmask.
        // Otherwise the typed text is returned as is.
        if (signUpSettings.isUsingMaskCNPJ() || signUpSettings.isUsingMaskCPF()) {
            textByLoginField = MaskListener.unmask(text);
        } else {
            textByLoginField = text;
        }

        return textByLoginField;
    }

    /**
     * Public with a View parameter so a layout click can call it. It runs the same register path
     * as the menu item.
     */
    public void onSaveButton(View v) {
        register();
    }

    private void setIdiomAccordingDevice() {
        idiomAccordingDevice = Locale.getDefault().toString();
    }

    public void signUpWithFacebook(View view) {
        // Uses the current workspace text, which createWorkspaceField prefilled with the default
        // workspace.
        new ActionDoLoginFacebookAuthentication(this, workspace.getText().toString()).execute();
    }

    private void setNextFocusWhenNecessary() {
        // Does nothing when extra sign-up data is off. Otherwise it points the email field's down
        // focus at the idd field if idd is configured visible, else at the ddd field if ddd is
        // visible, else at the phone field when the last condition holds.
        if (signUpSettings.isShowExtraDataSignup()) {
            if (signUpSettings.getIdd().isVisible()) {
                email.setNextFocusDownId(R.id.activity_signup_idd);
            } else if (signUpSettings.getDdd().isVisible()) {
                email.setNextFocusDownId(R.id.activity_signup_ddd);
            } else if (signUpSettings.getEmail().isVisible()) {
                email.setNextFocusDownId(R.id.activity_signup_phone);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The register menu item gets its title in the theme's primary color and its icon from the
        // theme's buttons icon group.
        menu.findItem(R.id.menu_activity_signup_register).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "newUserRegistration.title")));
        menu.findItem(R.id.menu_activity_signup_register).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));

        return true;
    }

    private void showOrHideFacebookButton() {
        LinearLayout loginOrFacebook = (LinearLayout) findViewById(R.id.defaultloginOrFacebookLogin);
        Button buttonFacebook = (Button) findViewById(R.id.activity_signup_signUpWithFacebook);

        buttonFacebook.setText(LanguageService.getValue(this, getString(R.string.signUpFacebook)));

        LoginSettings loginSettings = settingsProperties.getLoginSettings();
        // The separator container and the Facebook button share the same login setting, so they
        // are shown or hidden together.
        loginOrFacebook.setVisibility(loginSettings.getAuthenticationByFacebook() ? View.VISIBLE : View.GONE);
        buttonFacebook.setVisibility(loginSettings.getAuthenticationByFacebook() ? View.VISIBLE : View.GONE);
    }
}
