package com.cyvavik.umovandroid.action.constraint;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.PhoneParametersService;

/**
 * Blocks the action while the system parameters demand the automatic date, time and time zone
 * Android settings and the device has one of them turned off.
 */
public class AllowAutomaticTimeZoneAndDateAndTimeAndroidSettingsConstraint implements ActionConstraint
{

    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
        PhoneParametersService phoneParametersService = new PhoneParametersService(action.getActivity());

        // The parameter is read on every check, so a change in the system parameters applies from
        // the next action.
        if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings())
        {
            // The message text comes from the app resources, not from LanguageService as in the
            // sign-up constraints.
            return new ActionConstraintResult(false,
                    action.getActivity().getResources().getString(R.string.allowAutomaticTimeZoneAndDateAndTimeAndroidSettings));
        }

        return new ActionConstraintResult(true);
    }
}
