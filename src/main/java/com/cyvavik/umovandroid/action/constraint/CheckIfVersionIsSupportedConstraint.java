package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;

/**
 * Fails when the installed app version is lower than the minimal version set in the system
 * parameters.
 */
public class CheckIfVersionIsSupportedConstraint implements ActionConstraint
{

    private PhoneParametersService phoneParametersService;
    private SystemParametersService systemParametersService;
    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
        // Any error, including a version that is not numeric, lets the action through rather than
        // blocking the user.
        try{
            systemParametersService = getSystemParametersService(action.getActivity());
            phoneParametersService = getPhoneParametersService(action.getActivity());
            String minimalVersionSupported = systemParametersService.getSystemParameters().getMinimalVersionSupported();
            String currentVersion = phoneParametersService.getCurrentVersionInstalled(action.getActivity());

            ActionConstraintResult result = getResult(minimalVersionSupported, currentVersion, action.getActivity());

            return result;
        }catch (Exception e){
            e.printStackTrace();
            return new ActionConstraintResult(true);
        }

    }

    private ActionConstraintResult getResult(String minimalVersionSupported, String currentVersion, Activity activity)
    {
        boolean isNotSupported = verifyIfCurrentVersionIsNotSupported(minimalVersionSupported, currentVersion);

        if (isNotSupported)
        {
            return new ActionConstraintResult(false,
                    activity.getResources().getString(R.string.minimalVersionSupportedMessage));
        }

        return new ActionConstraintResult(true);
    }

    private boolean verifyIfCurrentVersionIsNotSupported(String minimalVersionSupported, String currentVersion)
    {
        // Versions are compared as decimal numbers, so "1.10" reads as 1.1 and is lower than
        // "1.9"; strings with two dots such as "1.2.3" throw and end in the catch above.
        Double minimalVersionDouble = Double.valueOf(minimalVersionSupported);
        Double currentVersionDouble = Double.valueOf(currentVersion);

        return currentVersionDouble < minimalVersionDouble;
    }

    protected PhoneParametersService getPhoneParametersService(Activity activity)
    {
        // The service is cached only because validate stores the returned instance in the field.
        if(phoneParametersService != null)
            return phoneParametersService;

        return new PhoneParametersService(activity);
    }

    protected SystemParametersService getSystemParametersService(Activity activity)
    {
        if(systemParametersService != null)
            return systemParametersService;

        return new SystemParametersService(activity);
    }
}
