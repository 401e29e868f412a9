/*
 * Shows the processing dialog on the UI thread once the timer fires. It first re-checks the
 * activity and the dialog, because the action may have finished in the meantime. A dialog with no
 * mode gets MODE_PROCESSING, so a mode chosen earlier is kept. Exceptions from showing are printed
 * and reported to Crashlytics instead of propagating.
 */
package com.cyvavik.umovandroid.action;

import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

class ShowProcessingDialogRunnable implements Runnable {
   final ProcessingDialogTimerTask timerTask;

    ShowProcessingDialogRunnable(ProcessingDialogTimerTask timerTask){
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        // The dialog field can already be null if execution finished just before this ran; the
        // check also skips finishing or destroyed activities.
        if (timerTask.execution.mustShowOrDismissDialog(timerTask.activity)){
            try{
                if(timerTask.execution.processingDialog.withoutMode()){
                    timerTask.execution.processingDialog.setMode(ProcessingDialog.MODE_PROCESSING);
                }
                timerTask.execution.processingDialog.show();
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
