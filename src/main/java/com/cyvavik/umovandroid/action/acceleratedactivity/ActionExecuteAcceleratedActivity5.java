/*
 * Section step of an accelerated run. When incomplete or suspended history exists, it shows the
 * section list just as the parent action does. Otherwise it skips the list and queues execution of
 * the first section directly.
 */
package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.action.ActionShowSections;
import com.cyvavik.umovandroid.model.Section;

public class ActionExecuteAcceleratedActivity5 extends ActionShowSections
{
    private final boolean hasIncompletedOrSuspendedHistorical;

    public ActionExecuteAcceleratedActivity5(Activity context, boolean isThereIncompletedOrSuspendedHistorical) {
        super(context);
        hasIncompletedOrSuspendedHistorical = isThereIncompletedOrSuspendedHistorical;
    }

    @Override
    protected void flow() {
        if(hasIncompletedOrSuspendedHistorical){
            super.flow();
        }else{
            // Relies on the parent having filled sectionsResult with at least one Section; the
            // list order decides which section runs.
            Section  section= (Section)sectionsResult.getQueryResult().get(0);
            getResult().setNextAction(new ActionExecuteSection(getActivity(), section));
        }
    }

}
