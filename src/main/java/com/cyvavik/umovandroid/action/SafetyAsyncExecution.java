/*
 * Runs an action's runnable on a new thread behind a process-wide lock. While locked, further
 * calls are dropped unless they pass mustIgnoreLock. Before the run, when the action wants a
 * processing dialog, the dialog is created and a timer is set to show it 500 ms later. After the
 * run, the timer is cancelled, the dialog dismissed, the action's hook called, the activity
 * finished if flagged, and the lock released.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.Timer;

public class SafetyAsyncExecution {

    /**
     * Static, so one flag covers every instance; read and set under the class monitor in
     * executeSafetyAndAsync.
     */
    private static boolean locked;

    private boolean mustFinishActivity;
    private Timer timer;
    ProcessingDialog processingDialog;

    private void afterExecuteAction(Activity activity, LinkedAction action) {
        dismissProcessingDialogAfterExecution(activity, action);
        action.onActionFinishAfterRunOnBackgroundThread();
        if(mustFinishActivity)
            activity.finish();
        // Released last, after the dialog, hook and finish steps.
        locked = false;
    }

    private void beforeExecuteAction(Activity activity, LinkedAction action) {
        dispatchProcessDialogAfterMinActionProcessTime(activity, action);
    }

    private void dispatchProcessDialogAfterMinActionProcessTime(Activity activity, LinkedAction action) {
        if (action.mustShowProcessingDialog()) {
            processingDialog = new ProcessingDialog(activity);
            timer = new Timer();
            ProcessingDialogTimerTask timerTask = new ProcessingDialogTimerTask(this, activity);
            // An action that ends within 500 ms cancels the timer before it fires, so no dialog
            // appears.
            timer.schedule(timerTask, 500);
        }
    }

    private void executeAction(final Activity activity, final Runnable runnable, final LinkedAction action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // Runs on the worker thread right after the runnable, not on the UI thread.
                afterExecuteAction(activity, action);
            }
        }).start();
    }

    final boolean mustShowOrDismissDialog(Activity activity) {
        // Prevents showing or dismissing a dialog on a finishing or destroyed activity, and covers
        // a dialog already dismissed and nulled.
        return !activity.isFinishing() && !activity.isDestroyed() && processingDialog != null;
    }

    private void stopProcessingDialogTimer() {
        if (timer != null)
            timer.cancel();
    }

    public void dismissProcessingDialogAfterExecution(Activity activity, LinkedAction action) {
        if (action.mustShowProcessingDialog()) {
            stopProcessingDialogTimer();
            if (mustShowOrDismissDialog(activity)) {
                processingDialog.dismiss();
                processingDialog = null;
            }
        }
    }

    /**
     * Unlike the post-execution dismissal, this one does not cancel the timer or check the
     * activity's state.
     */
    public void dismissProcessingDialogBeforeShowActivity() {
        if (processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    public void executeSafetyAndAsync(final Runnable runnable, final Activity activity, final LinkedAction action, boolean mustIgnoreLock) {
        // Locks on the runtime class, so the check-and-set of the static flag cannot interleave
        // with another instance of the same class.
        synchronized (getClass()) {
            if (!locked || mustIgnoreLock) {
                locked = true;
                beforeExecuteAction(activity, action);
                executeAction(activity, runnable, action);
            }
        }
    }

    public ProcessingDialog getProcessingDialog() {
        return processingDialog;
    }

    public void setMustFinishActivity(boolean finishActivity) {
        this.mustFinishActivity = finishActivity;
    }
}
