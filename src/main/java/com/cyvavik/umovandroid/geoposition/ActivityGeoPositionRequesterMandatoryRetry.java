package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.view.ProcessingDialog;

/**
 * Requester for the mandatory capture on finalizing an activity: the processing dialog waits
 * without a cancel option, and every terminal callback wakes the thread waiting on this object,
 * which then checks what was stored.
 */
public class ActivityGeoPositionRequesterMandatoryRetry extends ActivityTaskGeoPositionRequester {

    private final ProcessingDialog processingDialog;
    private boolean finished;

    public ActivityGeoPositionRequesterMandatoryRetry(Context context, Task task, ActivityHistorical activityHistorical, ActivityTask activityTask, ActivityType activityType, ProcessingDialog processingDialog) {
        super(context, task, activityHistorical, activityTask, activityType);
        this.processingDialog = processingDialog;
    }

    private void notifyBlockedThread() {
        synchronized (this) {
            finished = true;
            notify();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onCanceled() {
        canceled = true;
        super.onCanceled();
        notifyBlockedThread();
    }

    @Override
    protected void onFail(String message, Throwable fault) {
        super.onFail(message, fault);
        notifyBlockedThread();
    }

    @Override
    protected void onGetGeocoordinates(Location location, String providerCaptorGeocoordinates, Integer hasGPS, Integer isGPSEnabled, Integer isNetworkEnabled, String message, long precision) {
        super.onGetGeocoordinates(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
        notifyBlockedThread();
    }

    @Override
    public void requestGeoPosition() {
        // The dialog is bound before the request starts; a mandatory capture cannot be cancelled
        // from it.
        processingDialog.setGeoPositionRequester(this);
        processingDialog.setMode(ProcessingDialog.MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL);
        super.requestGeoPosition();
    }
}
