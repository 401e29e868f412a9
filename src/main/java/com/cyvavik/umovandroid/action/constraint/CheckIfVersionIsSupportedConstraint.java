/*
 * Stops an action when the installed app version is lower than the minimal supported version from
 * the system parameters, returning a failed result with a localized message. validate reads both
 * version strings through the two services, and getResult compares them part by part. Any
 * exception on the way is printed and treated as a pass.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class CheckIfVersionIsSupportedConstraint implements ActionConstraint
{

    /**
     * Both fields are set by validate, so after the first call the getters return these same
     * service instances.
     */
    private PhoneParametersService phoneParametersService;
    private SystemParametersService systemParametersService;
    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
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
        // Versions are compared part by part as whole numbers, so "1.10" is higher than "1.9" and
        // "1.2.3" is higher than "1.2"; a part that is not numeric throws and ends in the catch above.
        String[] minimalParts = minimalVersionSupported.trim().split("\\.");
        String[] currentParts = currentVersion.trim().split("\\.");
        // The shorter version is padded with zero parts, so "1.2" and "1.2.0" compare as equal.
        int length = Math.max(minimalParts.length, currentParts.length);

        for (int i = 0; i < length; i++)
        {
            long minimalPart = i < minimalParts.length ? Long.parseLong(minimalParts[i].trim()) : 0L;
            long currentPart = i < currentParts.length ? Long.parseLong(currentParts[i].trim()) : 0L;

            // The first differing part decides. For example, minimal "2.3.1" against current "2.4"
            // stops at the second part, and since 4 > 3 the result is supported.
            if (currentPart != minimalPart)
            {
                return currentPart < minimalPart;
            }
        }

        // When every part is equal, the installed version is exactly the minimum, which is
        // allowed.
        return false;
    }

    /**
     * Protected, so a subclass can supply its own service; a stored field takes precedence over
     * creating a new one.
     */
    protected PhoneParametersService getPhoneParametersService(Activity activity)
    {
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
