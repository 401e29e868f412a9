/*
 * Blocks an action when the given activity history is flagged to block editing of the activity
 * task's execution. In that case it returns a failed result with a localized message; in every
 * other case it returns the no-argument result.
 */
package com.cyvavik.umovandroid.action.constraint;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.ActivityHistorical;

public class ActivityTaskBlockedConstraint implements ActionConstraint
{

    private ActivityHistorical activityHistorical;

    public ActivityTaskBlockedConstraint(ActivityHistorical activityHistorical) {
        this.activityHistorical = activityHistorical;
    }

    public ActionConstraintResult validate(LinkedAction action) {

        return buildActionConstraintResult(action);
    }

    private ActionConstraintResult buildActionConstraintResult(LinkedAction action)
    {
        // A null history has nothing to block, so it falls through to the same default result as
        // an unflagged one.
        if (activityHistorical != null)
        {
            if (activityHistorical.isBlockActivityTaskExecutionEdit())
            {
                return  new ActionConstraintResult(false,
                        action.getActivity().getResources().getString(R.string.messageActivityTaskBlocked));
            }
        }

        return new ActionConstraintResult();
    }

}
