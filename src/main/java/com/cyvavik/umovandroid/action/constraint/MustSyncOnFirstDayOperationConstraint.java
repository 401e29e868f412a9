/*
 * Blocks an action while the system parameters require a sync on the first day of operation,
 * returning a failed result with the mandatory-sync message. Otherwise it returns the no-argument
 * result.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class MustSyncOnFirstDayOperationConstraint implements ActionConstraint
{

    /**
     * Filled on the first validate call and reused afterwards through the getter.
     */
    private SystemParametersService systemParametersService;

    public MustSyncOnFirstDayOperationConstraint() {
    }

    private SystemParametersService getSystemParametersService(Activity activity)
    {
        if(systemParametersService != null){
            return systemParametersService;
        }
        return new SystemParametersService(activity);
    }

    @Override
    public ActionConstraintResult validate(LinkedAction action) {

        systemParametersService = getSystemParametersService(action.getActivity());

        // The check is called with a null argument, and its boolean answer alone decides the
        // result.
        boolean mustSyncOnFirstDayOperation = systemParametersService.mustSyncOnFirstDayOperation(null);
        if (mustSyncOnFirstDayOperation)
        {
            ActionConstraintResult actionConstraintResult = new ActionConstraintResult(false,
                    action.getActivity().getResources().getString(R.string.mandatorySyncMessage));

            return actionConstraintResult;
        }

        return new ActionConstraintResult();
    }
}
