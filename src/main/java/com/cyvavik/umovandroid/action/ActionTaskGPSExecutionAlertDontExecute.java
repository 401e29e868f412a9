/*
 * Handles the user declining a GPS execution alert. The task is marked as alerted for the
 * entered-radius or left-radius case, the shown alert and any obsolete ones are dropped from the
 * queue, and the alert screen either closes or is sent the remaining queue.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.TaskGPSExecutionAlertData;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TaskGPSStateService;
import com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert;

import java.util.LinkedList;
import java.util.List;

public class ActionTaskGPSExecutionAlertDontExecute extends LinkedAction {
    private final long taskId;
    private final List<TaskGPSExecutionAlertData> currentAlertDataQueue;
    /**
     * 0 means the task entered its radius; any other value means it left it.
     */
    private final int executionType;

    public ActionTaskGPSExecutionAlertDontExecute(Activity activity, long taskId,
                                                  List<TaskGPSExecutionAlertData> currentAlertDataQueue, int executionType) {
        super(activity);
        this.taskId = taskId;
        this.currentAlertDataQueue = currentAlertDataQueue;
        this.executionType = executionType;
    }

    private void refreshAlert(List<TaskGPSExecutionAlertData> newAlertDataQueue) {

        Intent intent = new Intent(getActivity(), ActivityTaskGPSExecutionAlert.class);

        // Converted to an array because the extra is an array of alert data.
        TaskGPSExecutionAlertData[] data = new TaskGPSExecutionAlertData[newAlertDataQueue.size()];
        newAlertDataQueue.toArray(data);

        intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayNew",
                data);

        // SINGLE_TOP lets an alert screen already on top receive the new queue, and NO_HISTORY
        // keeps it off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        getResult().setIntent(intent);
    }

    private List<TaskGPSExecutionAlertData> removeCurrentAndObsoletesAlertsFromQueue() {

        TaskGPSExecutionService taskGPSExecutionService = new TaskGPSExecutionService(getActivity());
        TaskGPSStateService taskGPSStateService = new TaskGPSStateService(getActivity());

        if (executionType == 0) {
            taskGPSStateService.markTaskAsAlertShownSinceEnteredRadius(taskId);
        } else {
            taskGPSStateService.markTaskAsAlertShownSinceLeftRadius(taskId);
        }

        // The queue is copied so the caller's list is not changed; its head is taken to be the
        // alert being declined.
        List<TaskGPSExecutionAlertData> copyQueue = new LinkedList<>(this.currentAlertDataQueue);

        if (!copyQueue.isEmpty()) {
            copyQueue.remove(0);
        }

        // Filtering runs after the head is removed, so an empty queue stays empty.
        copyQueue = taskGPSExecutionService.filterObsoleteAlertDataFromList(copyQueue,
                executionType);

        return copyQueue;
    }

    @Override
    public void doAction() {

        List<TaskGPSExecutionAlertData> newAlertDataQueue = removeCurrentAndObsoletesAlertsFromQueue();

        if (newAlertDataQueue.isEmpty()) {
            this.getResult().setFinishActivity(true);
        } else {
            refreshAlert(newAlertDataQueue);
        }

    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

}
