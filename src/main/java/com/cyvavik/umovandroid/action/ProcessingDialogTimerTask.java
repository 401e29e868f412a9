/*
 * A timer task that SafetyAsyncExecution schedules 500 ms after an action starts. It keeps the
 * execution and the activity so that ShowProcessingDialogRunnable can reach them once posted to
 * the UI thread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import java.util.TimerTask;

class ProcessingDialogTimerTask extends TimerTask {

    final SafetyAsyncExecution execution;
    final Activity activity;

    ProcessingDialogTimerTask(SafetyAsyncExecution execution, Activity activity){
        this.execution = execution;
        this.activity = activity;
    }

    // Shows the processing dialog on the UI thread
    @Override
    public void run() {
        activity.runOnUiThread(new ShowProcessingDialogRunnable(this));
    }
}
