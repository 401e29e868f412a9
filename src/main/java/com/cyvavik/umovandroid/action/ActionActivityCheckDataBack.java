/*
 * Decides where the back navigation goes from the check-data screen, based on the flow that led
 * there. A blocked activity only produces a message. Coming from section fields, it reopens the
 * fields at the last visible page if historicals still exist for the current section and item, and
 * at the first page otherwise. Coming from the completed historicals list, it reopens that list.
 * Any other flow shows the section list when sections are in use, and otherwise finishes the
 * activity.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionActivityCheckDataBack extends LinkedAction {

    private boolean blockedActivity;
    private ActivityCheckDataPreviousFlow previousFlow;

    public ActionActivityCheckDataBack(Activity activity, ActivityCheckDataPreviousFlow previousFlow, boolean blockedActivity) {
        super(activity);

        this.previousFlow = previousFlow;
        this.blockedActivity = blockedActivity;
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    private void goBackToFields() {
        // For example, historicals left for the current item reopen the last page going back; none
        // left restarts the fields from page 0 going forward.
        if (isPreviousItemStillFilled()) {
            goBackToLastPageOfFields();
        } else {
            goBackToFirstPageOfFields();
        }
    }

    private void goBackToFirstPageOfFields() {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();

        getResult().setNextAction(new ActionShowFields(getActivity(), 0, ActionShowFields.MODE_GOING_FORWARD, false, currentSection));
    }

    private void goBackToLastPageOfFields() {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();

        // Resumes at the page the fields manager last showed, in the going-back mode.
        getResult().setNextAction(new ActionShowFields(getActivity(), FieldsPagesManager.getInstance().getLastVisiblePage(), ActionShowFields.MODE_GOING_BACK, true, currentSection));
    }

    private boolean isPreviousItemStillFilled() {
        BaseEntity item = TaskExecutionManager.getInstance().getCurrentItem();
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();

        // Reads the current item and section from the shared task execution manager, so a current
        // item must be set; item.getId() is called on it directly.
        return (new FieldHistoricalService(getActivity())).hasFieldHistoricalsForSectionAndItemId(currentSection, item.getId());
    }

    @Override
    public void doAction() {
        if (blockedActivity) {
            getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.messageActivityTaskBlocked)));
        } else {
            // previousFlow must not be null, because a switch on a null enum throws a
            // NullPointerException.
            switch (previousFlow) {
                case SECTION_FIELDS:
                    goBackToFields();
                    break;
                case COMPLETED_HISTORICALS_LIST:
                    getResult().setNextAction(new ActionShowCompletedHistoricals(getActivity()));
                    break;
                // Handles every flow value other than the two cases above.
                default:
                    if (TaskExecutionManager.getInstance().isUsingSectionList()) {
                        getResult().setNextAction(new ActionShowSections(getActivity()));
                    } else {
                        getResult().setFinishActivity(true);
                    }
                    break;
            }
        }
    }


}
