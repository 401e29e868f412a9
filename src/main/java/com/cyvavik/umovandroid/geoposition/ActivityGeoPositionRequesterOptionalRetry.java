/*
 * Lets a thread wait on this object until a capture ends and then read the outcome. Cancel,
 * failure and an accepted or rejected fix each set success and then call notifyBlockedThread,
 * which sets finished and wakes a waiter on this monitor. A waiter should synchronize on this
 * instance and check isFinished before waiting; otherwise a notify that already happened is lost.
 * requestGeoPosition puts the processing dialog into retry mode with this requester before the
 * capture starts.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActivityGeoPositionRequesterOptionalRetry extends ActivityTaskGeoPositionRequester {

    private final ProcessingDialog processingDialog;
    private boolean success;
    private boolean finished;

    public ActivityGeoPositionRequesterOptionalRetry(Context context, Task task, ActivityHistorical activityHistorical, ActivityTask activityTask, ActivityType activityType, ProcessingDialog processingDialog) {
        super(context, task, activityHistorical, activityTask, activityType);
        this.processingDialog = processingDialog;
    }

    private void notifyBlockedThread(){
        // finished is written inside the same lock used for notify, so a waiter that checks
        // isFinished under the lock cannot miss the wake-up.
        synchronized (this){
            finished = true;
            notify();
        }
    }

    public boolean isSuccess(){
        return this.success;
    }

    public boolean isFinished(){
        return this.finished;
    }

    /**
     * Method to implement on searcher canceled action
     */
    @Override
    public void onCanceled() {
        // cancel in the base class already sets this flag. Setting it here keeps it true even when
        // onCanceled is reached directly.
        canceled = true;
        super.onCanceled();
        success = false;
        notifyBlockedThread();
    }

    @Override
    protected void onFail(String message, Throwable fault) {
        super.onFail(message, fault);
        success = false;
        notifyBlockedThread();
    }

    @Override
    protected void onGetGeocoordinates(Location location, String providerCaptorGeocoordinates, Integer hasGPS, Integer isGPSEnabled, Integer isNetworkEnabled, String message, long precision) {
        // A fix outside the minimal precision is still recorded by the parent but counts as a
        // failure here, as does a fix the parent fails to save (its onFail clears success).
        if(super.geocoordinateOutOfPrecisionOnExecution(location)){
            success = false;
        } else {
            success = true;
        }

        super.onGetGeocoordinates(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);

        // Notifies only after the parent has tried to save, so a woken waiter sees success already
        // cleared if saving went through onFail.
        notifyBlockedThread();
    }

    @Override
    public void requestGeoPosition() {
        // The dialog holds this requester before any capture callback can arrive.
        processingDialog.setGeoPositionRequester(this);
        processingDialog.setMode(ProcessingDialog.MODE_GPS_CAPTURE_RETRY);
        super.requestGeoPosition();
    }
}
