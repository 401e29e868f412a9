/*
 * Opens the list of completed executions waiting to be sent, or shows a message when none are
 * pending. A downtime constraint is attached at construction.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.view.ActivityCompletedHistoricals;

public class ActionShowCompletedHistoricals extends LinkedAction {

    public ActionShowCompletedHistoricals(Activity activity) {
        super(activity, true);
        addConstraint(new DowntimeConstraint(getActivity()));
    }

    @Override
    public void doAction() {
        // The count check means an empty list is never opened. When records exist, a second
        // service instance loads all of them. The whole DataResult travels as an intent extra, so
        // it must be Serializable or Parcelable.
        if (new ActivityHistoricalReadyToBeSentService(getActivity()).getRecordsCount() == 0) {
            getResult().setMessage(getActivity().getString(R.string.noExecutionNotSent));
        } else {
            DataResult<ActivityHistorical> completedHistoricals = new ActivityHistoricalReadyToBeSentService(getActivity()).retrieveAll();
            Intent completedHistoricalsIntent = new Intent(getActivity(), ActivityCompletedHistoricals.class);
            completedHistoricalsIntent.putExtra("com.cyvavik.umovandroid.view.ActivityCompletedHistoricals.EXTRA_COMPLETED_HISTORICALS", completedHistoricals);
            getResult().setIntent(completedHistoricalsIntent);
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
