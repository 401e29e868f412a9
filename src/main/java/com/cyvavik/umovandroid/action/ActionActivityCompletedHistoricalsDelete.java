/*
 * Deletes the completed activity historicals the user ticked in the list. It collects the selected
 * entries and shows a message if there are none; otherwise it asks for confirmation. On yes it
 * deletes the historicals with their children, then deletes a task's execution historical once no
 * ready-to-send historicals are left for that task. If every entry was selected the activity
 * finishes; otherwise the removed entries are taken out of the shared list on the UI thread and
 * the ActivityCompletedHistoricals adapter is refreshed.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityCompletedHistoricals;

import java.util.ArrayList;
import java.util.List;

public class ActionActivityCompletedHistoricalsDelete extends LinkedAction {

    private List<ActivityHistorical> activityHistoricals;

    public ActionActivityCompletedHistoricalsDelete(Activity activity, List<ActivityHistorical> activityHistoricals) {
        super(activity, true);

        this.activityHistoricals = activityHistoricals;
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // Final so the confirmation callback and the UI runnable can capture it.
        final List<ActivityHistorical> selectedHistoricals = new ArrayList<ActivityHistorical>();

        for (ActivityHistorical activityHistorical : activityHistoricals) {
            if (activityHistorical.isSelectedToBeDeleted()) {
                selectedHistoricals.add(activityHistorical);
            }
        }

        if (selectedHistoricals.isEmpty()) {
            getResult().setMessage(LanguageService.getValue(getActivity(), "general.selectAtLeastOneActivityTaskToDelete"));
        }
        else {
            getResult().setMessage(new ActionMessage(null, LanguageService.getValue(getActivity(), "general.confirmDeleteSelectedActivitiesTask"), ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
                @Override
                public void onMessageDismissed(boolean yes) {
                    if (yes) {
                        TaskExecutionHistoricalReadyToBeSentService taskExecutionHistoricalReadyToBeSentService = new TaskExecutionHistoricalReadyToBeSentService(getActivity());
                        ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(getActivity());

                        // All selected historicals are removed before the per-task checks below,
                        // so those checks see the state after deletion.
                        activityHistoricalReadyToBeSentService.deleteHistoricalsAndChildsByActivityHistoricals(selectedHistoricals);

                        long taskId;
                        for (ActivityHistorical activityHistorical : selectedHistoricals) {
                            taskId = activityHistorical.getTaskId();

                            // Runs once per selected historical, so a task that appears in several
                            // selected entries is checked and, if empty, deleted each time it
                            // appears.
                            if (!activityHistoricalReadyToBeSentService.thereAreHistoricalsReadyToBeSentByTaskId(taskId)) {
                                taskExecutionHistoricalReadyToBeSentService.deleteByTaskId(taskId);
                            }
                        }

                        // With 3 listed and 3 selected, the screen would be left empty, so it
                        // finishes; with 3 listed and 2 selected, those 2 are removed from the
                        // list and it is refreshed.
                        if (activityHistoricals.size() == selectedHistoricals.size()) {
                            getActivity().finish();
                        }
                        else {

                            // The list passed to the constructor is changed in place, so the
                            // caller's list loses these entries; the cast requires the activity to
                            // be ActivityCompletedHistoricals.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (ActivityHistorical activityHistorical : selectedHistoricals) {
                                        activityHistoricals.remove(activityHistorical);
                                    }
                                    ((ActivityCompletedHistoricals)getActivity()).refreshAdapter();
                                }
                            });

                        }
                    }
                }
            }));
        }



    }
}
