package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.BusinessResponseProcessResult;
import com.cyvavik.umovandroid.model.TimeWorkIntervals;
import com.cyvavik.umovandroid.service.TimeWorkIntervalsService;

import com.google.gson.Gson;

import java.util.List;

/**
 * Sends the agent's work intervals to the business server. Each interval is answered by its key
 * "agentId_sequence". An interval the server took, or can never process, is deleted once it is
 * closed (has its final hour); an open one stays, as it is still updated and sent again.
 */
public class TimeWorkIntervalsSyncController extends BusinessCommunicationSyncController {
    /**
     * One instance per process; the Context of the first call is the one kept.
     */
    private static TimeWorkIntervalsSyncController instance;
    private final TimeWorkIntervalsService timeWorkIntervalsService;
    private List<TimeWorkIntervals> timeWorkIntervalsToSend;

    private TimeWorkIntervalsSyncController(Context context) {
        super(context);
        timeWorkIntervalsService = new TimeWorkIntervalsService(context);
    }

    public static synchronized TimeWorkIntervalsSyncController getInstance(Context context) {
        if (instance == null) {
            instance = new TimeWorkIntervalsSyncController(context);
        }
        return instance;
    }

    @Override
    public String getUrlServicePath() {
        return "/timeWorkIntervals";
    }

    @Override
    public String getDataAsJson() {
        // Serializes the list read by the latest sendData call.
        return new Gson().toJson(timeWorkIntervalsToSend);
    }

    /**
     * Does nothing while a send is still running or when there is nothing to send.
     */
    public synchronized void sendData() {
        // A send still in progress makes this call do nothing.
        if (connecting) {
            return;
        }

        // Kept in a field so getDataAsJson and the deletion below work on the same list.
        timeWorkIntervalsToSend = timeWorkIntervalsService.retrieveAll().getQueryResult();
        if (timeWorkIntervalsToSend.isEmpty()) {
            return;
        }

        List<BusinessResponseProcessResult> results = connect();
        if (results != null) {
            for (BusinessResponseProcessResult result : results) {
                // Records the server can never process are deleted too, so they are not sent again
                // on every call.
                if (result.isSuccess() || isUnprocessableRecord(result)) {
                    deleteSentTimeWorkIntervals(result.getKey());
                }
            }
            // Cleared only after the answered intervals are handled.
            connecting = false;
        }
    }

    private void deleteSentTimeWorkIntervals(String key) {
        // Key "agentId_sequence": "12_3" is agent 12, sequence 3.
        String[] keyParts = splitKey(key);
        // A key without both parts matches no interval and is ignored.
        if (keyParts.length < 2) {
            return;
        }

        for (TimeWorkIntervals timeWorkIntervals : timeWorkIntervalsToSend) {
            if (String.valueOf(timeWorkIntervals.getAgentId()).equals(keyParts[0])
                    && String.valueOf(timeWorkIntervals.getSequence()).equals(keyParts[1])
                    && !TextUtils.isEmpty(timeWorkIntervals.getFinalHour())) {
                timeWorkIntervalsService.deleteBySequence(timeWorkIntervals.getSequence());
            }
        }
    }
}
