package com.cyvavik.umovandroid.view.lib;

/**
 * Told by the field components when their value is changed by the agent or by a value
 * expression.
 */
public interface ValueChangedByUserOrExpressionValue {

    /**
     * Both are recorded. Only a change by the agent makes leaving the fields screen ask first.
     */
    void onValueChangedByExpressionValue();

    void onValueChangedByUser();
}
