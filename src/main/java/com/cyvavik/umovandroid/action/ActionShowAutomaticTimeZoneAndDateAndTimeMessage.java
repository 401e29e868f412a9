/*
 * Sets the result to a simple untitled message, taken from a string resource, about the automatic
 * time zone and date and time settings. Undo and state saving do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionShowAutomaticTimeZoneAndDateAndTimeMessage extends LinkedAction {

    public ActionShowAutomaticTimeZoneAndDateAndTimeMessage(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {
        getResult().setMessage(
                new ActionMessage(null, getActivity().getResources().getString(R.string.allowAutomaticTimeZoneAndDateAndTimeAndroidSettings),
                        ActionMessageType.SIMPLE, null));
        // Must come after setMessage, since it relabels the confirm button of the message that
        // call just stored to the localized OK text.
        getResult().getMessage().setCustomYesButton(LanguageService.getValue(getActivity(), "general.ok"));
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }

}
