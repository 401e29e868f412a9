/*
 * Each field value is captured when the constraint is built, so validate judges the form as it was
 * at that moment and not as it is later. On validation the sign-up settings are read through a
 * service made on first use. Each value is matched against its field's visible and mandatory
 * flags. Any miss gives a failed result with the localized all-fields-mandatory message; otherwise
 * the result lets the sign-up run.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.settingsproperties.FieldSettingsForProperties;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SignUpSettingsService;

/**
 * Rejects a sign-up while a field the sign-up settings show as mandatory is blank. The login is
 * checked only when it is not replaced by the e-mail, and the phone fields only when the extra
 * sign-up data is shown.
 */
public class CheckFieldsFilledOnSignUpConstraint implements ActionConstraint
{
    private String workspace;
    private String userName;
    private String login;
    private String password;
    private String passwordConfirmation;
    private String email;
    private String idd;
    private String ddd;
    private String phone;
    private boolean extraDataSignup;
    private SignUpSettingsService signUpSettingsService;

    public CheckFieldsFilledOnSignUpConstraint(String workspace, String userName, String login, String password,
                                               String passwordConfirmation, String email, String idd, String ddd,
                                               String phone, boolean extraDataSignup)
    {
        this.workspace = workspace;
        this.userName = userName;
        this.login = login;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.email = email;
        this.idd = idd;
        this.ddd = ddd;
        this.phone = phone;
        this.extraDataSignup = extraDataSignup;
    }

    /**
     * The service is made on the first validate and kept. Later calls reuse it, so only the first
     * call's activity is used to build it.
     */
    private SignUpSettingsService getSignUpSettingsService(Activity activity)
    {
        if (signUpSettingsService == null) {
            signUpSettingsService = new SignUpSettingsService(activity);
        }
        return signUpSettingsService;
    }

    /**
     * Null, an empty string and a whitespace-only value such as "  " all count as blank.
     * TextUtils.isEmpty catches null first, so trim is never called on null.
     */
    private boolean isBlank(String value)
    {
        return TextUtils.isEmpty(value) || value.trim().isEmpty();
    }

    /**
     * A value blocks only when its field is both shown and required. A hidden mandatory field or a
     * visible optional one never counts as missing, whatever its value.
     */
    private boolean isMissing(String value, FieldSettingsForProperties fieldSettings)
    {
        return fieldSettings.isVisible() && fieldSettings.isMandatory() && isBlank(value);
    }

    private boolean hasMandatoryFieldNotFilled(SignUpSettings signUpSettings)
    {
        // The workspace is required unconditionally: no setting can make it optional. The || chain
        // stops at the first miss, so later fields are not checked once one is missing.
        boolean missing = isBlank(workspace)
                || isMissing(userName, signUpSettings.getUser())
                || isMissing(password, signUpSettings.getPassword())
                || isMissing(passwordConfirmation, signUpSettings.getConfirmPassword())
                || isMissing(email, signUpSettings.getEmail());

        // For example, with the e-mail used as login, a blank login passes even when the login
        // field is flagged visible and mandatory.
        if (!signUpSettings.isUseEmailAsLoginAndAlternativeIdentifierOnSignUp())
            missing = missing || isMissing(login, signUpSettings.getLogin());

        // IDD, DDD and phone are judged only when the extra sign-up data is on. When it is off,
        // they pass even if blank and mandatory.
        if (extraDataSignup)
            missing = missing || isMissing(idd, signUpSettings.getIdd())
                    || isMissing(ddd, signUpSettings.getDdd())
                    || isMissing(phone, signUpSettings.getPhone());

        return missing;
    }

    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
        SignUpSettings signUpSettings = getSignUpSettingsService(action.getActivity()).getSignUpSettings();

        if (hasMandatoryFieldNotFilled(signUpSettings))
        {
            String message = LanguageService.getValue(action.getActivity(), "newUserRegistration.allFieldsMandatoryMustBeFilledMessage");

            return new ActionConstraintResult(false, message);
        }

        return new ActionConstraintResult(true);
    }
}
