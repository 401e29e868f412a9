/*
 * Asks the downtime service whether the web service is available before an action runs. When it is
 * not, the result fails with the downtime message and carries ActionDowntime as its redirection
 * action. The service is built on every call from the activity given to the constructor, not from
 * the action's own activity.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionDowntime;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.DowntimeService;

public class DowntimeConstraint implements ActionConstraint
{

    private Activity context;

    public DowntimeConstraint(Activity context) {
        this.context = context;
    }

    @Override
    public ActionConstraintResult validate(LinkedAction action)
    {
        DowntimeService downtimeService = new DowntimeService(context);
        boolean isAvaliableToWebService = downtimeService.checkDowntime();

        if(isAvaliableToWebService)
        {
            return new ActionConstraintResult(true);
        }
        else
        {
            ActionConstraintResult result =  new ActionConstraintResult(false,
                    context.getString(R.string.downtimeMessage));
            result.setRedirectionAction(new ActionDowntime(context));
            return result;
        }

    }
}
