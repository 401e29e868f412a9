/*
 * Runs the same mandatory-section validation as finalizing an activity task, but shows
 * share-specific messages for missing sections and, when validation passes, chains to sharing the
 * data as a print.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;

public class ActionValidadeActivityShareData extends ActionFinalizeActivityTask1PrePhotos {

    public ActionValidadeActivityShareData(Activity activity) {
        super(activity);
    }

    @Override
    protected String getMandatorySectionPart2() {
        return getActivity().getResources().getString(R.string.mandatorySectionPart2Share);
    }

    @Override
    protected String getMandatorySectionsPart2() {
        return getActivity().getResources().getString(R.string.mandatorySectionsPart2Share);
    }

    /**
     * Called by the parent once validation passes; it replaces finalization with the share action.
     */
    @Override
    protected void goAhead() {
        getResult().setNextAction(new ActionShareDataAsPrint(getActivity()));
    }

}
