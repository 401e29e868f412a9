package com.cyvavik.umovandroid.action.constraint;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * A condition checked by ActionExecuter before an action runs; the action runs only when every
 * constraint validates it.
 */
public interface ActionConstraint
{
    /**
     * Return a result with validated false to block the action, with an optional message.
     */
    ActionConstraintResult validate(LinkedAction action);
}
