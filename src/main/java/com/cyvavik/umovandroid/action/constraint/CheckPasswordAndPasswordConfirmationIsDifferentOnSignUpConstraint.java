/*
 * A single comparison of the two captured values decides the result, with a localized message on
 * mismatch.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.text.TextUtils;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.LanguageService;

/**
 * Rejects a sign-up whose password and password confirmation differ.
 */
public class CheckPasswordAndPasswordConfirmationIsDifferentOnSignUpConstraint implements ActionConstraint
{
    private String password;
    private String passwordConfirmation;

    public CheckPasswordAndPasswordConfirmationIsDifferentOnSignUpConstraint(String password, String passwordConfirmation)
    {
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }

    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
        // The comparison is exact and case-sensitive. Two nulls match, but null against "" does
        // not, and "abc" against "abc " fails.
        if (!TextUtils.equals(password, passwordConfirmation))
        {
            String message = LanguageService.getValue(action.getActivity(), "newUserRegistration.invalidPasswordConfirmationMessage");

            return new ActionConstraintResult(false, message);
        }

        return new ActionConstraintResult(true);
    }
}
