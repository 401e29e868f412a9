/*
 * Loads the stored journeys that are ready to be sent, hands them to the inherited connect() and
 * deletes each journey whose result the server accepted or marked unprocessable. sendData fills
 * workingJourneysToSend first. getDataAsJson serializes that list, and deleteSentWorkingJourney
 * matches keys against it, so all three share it. The inherited connecting flag makes sendData
 * return at once while a send is in progress.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.BusinessResponseProcessResult;
import com.cyvavik.umovandroid.model.WorkingJourney;
import com.cyvavik.umovandroid.service.WorkingJourneyReadyToBeSentService;

import com.google.gson.Gson;

import java.util.List;

/**
 * Sends the working journeys ready to be sent to the business server. Each journey is answered
 * by its key "taskId_date"; the ones the server took, or can never process, are deleted.
 */
public class WorkingJourneySyncController extends BusinessCommunicationSyncController {
    /**
     * One shared controller; it keeps the context passed on the first getInstance call.
     */
    private static WorkingJourneySyncController instance;
    private final WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService;
    /**
     * Journeys read by the latest sendData; key matching only searches this list.
     */
    private List<WorkingJourney> workingJourneysToSend;

    private WorkingJourneySyncController(Context context) {
        super(context);
        workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(context);
    }

    /**
     * Synchronized so that threads asking at once still get a single instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized WorkingJourneySyncController getInstance(Context context) {
        if (instance == null) {
            instance = new WorkingJourneySyncController(context);
        }
        return instance;
    }

    @Override
    public String getUrlServicePath() {
        return "/workingJourney";
    }

    @Override
    public String getDataAsJson() {
        // Gson writes the list as a JSON array; before any sendData the field is null and
        // serializes as "null".
        return new Gson().toJson(workingJourneysToSend);
    }

    /**
     * Does nothing while a send is still running or when there is nothing to send.
     */
    public synchronized void sendData() {
        if (connecting) {
            return;
        }

        // Reloaded on every call, so journeys stored since the last send are included.
        workingJourneysToSend = workingJourneyReadyToBeSentService.retrieveAll().getQueryResult();
        if (workingJourneysToSend.isEmpty()) {
            return;
        }

        List<BusinessResponseProcessResult> results = connect();
        // A result that is neither a success nor unprocessable leaves its journey stored for a
        // later send.
        if (results != null) {
            for (BusinessResponseProcessResult result : results) {
                if (result.isSuccess() || isUnprocessableRecord(result)) {
                    deleteSentWorkingJourney(result.getKey());
                }
            }
            connecting = false;
        }
    }

    private void deleteSentWorkingJourney(String key) {
        String[] keyParts = splitKey(key);
        // A key whose split gives fewer than two parts matches nothing; parts after the second are
        // not checked.
        if (keyParts.length < 2) {
            return;
        }

        for (WorkingJourney workingJourney : workingJourneysToSend) {
            // The task id is compared as text, e.g. task 42 against part "42". TextUtils.equals
            // also counts two null dates as equal. Every journey matching both parts is deleted,
            // not just the first.
            if (String.valueOf(workingJourney.getTaskId()).equals(keyParts[0])
                    && TextUtils.equals(workingJourney.getDate(), keyParts[1])) {
                workingJourneyReadyToBeSentService.delete(workingJourney);
            }
        }
    }
}
