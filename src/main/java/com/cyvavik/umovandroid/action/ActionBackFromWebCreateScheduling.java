/*
 * Asks the user to confirm before leaving the web scheduling screen. It registers itself as the
 * message callback and, on confirmation, lets SectionService choose where to go.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionBackFromWebCreateScheduling extends LinkedAction implements ActionMessage.ActionMessageCallback {

    public ActionBackFromWebCreateScheduling(Activity activity) {
        super(activity);
    }

    @Override
    public void doAction() {

        // Passing this as the callback makes onMessageDismissed run when the confirmation closes.
        ActionMessage actionMessage = new ActionMessage(null, getActivity().getResources()
                .getString(R.string.exitFromWebCreateScheduling), ActionMessageType.CONFIRMATION, this);
        getResult().setMessage(actionMessage);
    }

    @Override
    public void onMessageDismissed(boolean okForceShortcutEnd) {

        // Nothing happens when the user declines; the screen stays as it is.
        if (okForceShortcutEnd) {
            new SectionService(getActivity()).gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(getActivity());
        }
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }
}
