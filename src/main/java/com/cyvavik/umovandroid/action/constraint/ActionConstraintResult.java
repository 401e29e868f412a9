package com.cyvavik.umovandroid.action.constraint;

import android.text.TextUtils;

import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.ActionResult;
import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * The answer of a constraint: whether the action may run and, when not, the message to show and
 * the action to go to instead.
 */
public class ActionConstraintResult
{
    private final boolean validated;
    private final String message;
    /**
     * Set after construction and may stay null. Null means nothing runs after the message.
     */
    private LinkedAction redirectionAction;

    /**
     * A result that lets the action run.
     */
    public ActionConstraintResult()
    {
        this(true);
    }

    public ActionConstraintResult(boolean validated)
    {
        // No message: converting this result goes straight to the redirection, if any.
        this(validated, null);
    }

    public ActionConstraintResult(boolean validated, String message)
    {
        this.validated = validated;
        this.message = message;
    }

    /**
     * Builds the result that replaces the blocked action's own: the message is shown and, once it
     * is dismissed, the redirection action (if any) runs next. Without a message the redirection
     * runs at once.
     */
    public ActionResult convertToActionResult(final LinkedAction action)
    {
        ActionResult actionResult = new ActionResult();

        if (!TextUtils.isEmpty(message))
        {
            actionResult.setMessage(message, new ActionMessage.ActionMessageCallback()
            {
                @Override
                public void onMessageDismissed(boolean value)
                {
                    // The field is read when the message closes, so a redirection set after
                    // conversion still counts.
                    if (redirectionAction != null)
                        action.getResult().setNextAction(redirectionAction);
                }
            });
        }
        else
        {
            // With neither a message nor a redirection, the next action set here is null.
            actionResult.setNextAction(redirectionAction);
        }

        return actionResult;
    }

    public String getMessage()
    {
        return message;
    }

    public LinkedAction getRedirectionAction()
    {
        return redirectionAction;
    }

    public boolean isValidated()
    {
        return validated;
    }

    public void setRedirectionAction(LinkedAction redirectionAction)
    {
        this.redirectionAction = redirectionAction;
    }
}
