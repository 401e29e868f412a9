/*
 * Rejects a sign-up when the sign-up settings make the e-mail field both visible and mandatory and
 * the entered address fails a simple pattern check. The error text comes from the language
 * service. The settings service is created lazily from the action's activity on the first call and
 * kept for later calls.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SignUpSettingsService;

public class CheckEmailValidOnSignUpConstraint implements ActionConstraint
{
    private String email;
    private SignUpSettingsService signUpSettingsService;

    public CheckEmailValidOnSignUpConstraint(String value)
    {
        this.email = value;
    }

    private SignUpSettingsService getSignUpSettingsService(Activity activity)
    {
        if(signUpSettingsService == null){
            signUpSettingsService = new SignUpSettingsService(activity);
        }
        return signUpSettingsService;
    }

    private boolean isEmailInvalid()
    {
        boolean isEmailValid = this.email.matches("[a-zA-Z0-9_\\.\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9]+)+");

        return !isEmailValid;
    }

    public ActionConstraintResult validate(LinkedAction action)
    {
        SignUpSettings signUpSettings = getSignUpSettingsService(action.getActivity()).getSignUpSettings();

        // A hidden or optional e-mail field is never checked, so any value passes in that case.
        if (signUpSettings.getEmail().isVisible() && signUpSettings.getEmail().isMandatory() )
        {
            if (isEmailInvalid())
            {
                String message = LanguageService.getValue(action.getActivity(), "newUserRegistration.invalidEmailMessage");

                return new ActionConstraintResult(false, message);
            }
        }

        return new ActionConstraintResult(true);
    }

}
