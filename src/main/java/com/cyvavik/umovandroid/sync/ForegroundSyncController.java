/*
 * Runs a sync in the foreground. It turns the SyncController lifecycle callbacks into
 * processing-dialog modes, progress updates, message dialogs and toasts on the given activity.
 * Three constructors build the sync header from a reason through SyncHeaderService, and one
 * accepts a prepared header. The media sync helper obtained here is a shared instance, and it is
 * handed this controller's dialog.
 */
package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.widget.Toast;

import com.cyvavik.umovandroid.action.ActionDeprecatedDeviceFlow;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ForegroundSyncController extends SyncController {
    private final ProcessingDialog processingDialog;
    private final Activity activity;

    public ForegroundSyncController(Activity activity, ProcessingDialog progressDialog, int reason, SyncOptions parameters, SyncListener listener) {
        super(activity, new SyncHeaderService(activity).createHeader(reason, true), parameters, listener);

        this.processingDialog = progressDialog;
        this.activity = activity;
    }

    public ForegroundSyncController(Activity activity, ProcessingDialog progressDialog, int reason, SyncListener listener) {
        super(activity, new SyncHeaderService(activity).createHeader(reason, true), null, listener);

        this.processingDialog = progressDialog;
        this.activity = activity;
    }

    public ForegroundSyncController(Activity activity, ProcessingDialog progressDialog, int reason, SyncListener listener, boolean resetLockCount) {
        // The other reason-based constructors pass true; this one forwards resetLockCount as
        // createHeader's second argument.
        super(activity, new SyncHeaderService(activity).createHeader(reason, resetLockCount), null, listener);

        this.processingDialog = progressDialog;
        this.activity = activity;
    }

    public ForegroundSyncController(Activity activity, ProcessingDialog progressDialog, SyncHeader header, SyncOptions options, SyncListener listener) {
        super(activity, header, options, listener);

        this.processingDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    protected MediaSyncController createMediaSyncController() {
        // A shared instance, so each call sets its dialog to this controller's dialog.
        MediaSyncController mediaSyncController = MediaSyncController.getInstance(getContext());
        mediaSyncController.setProcessingDialog(processingDialog);
        return mediaSyncController;
    }

    private void updateProgress(int setCount, int packageCount) {
        // The bar has two halves: sending counts from 0 to N and extracting counts from N to 2N,
        // where N is the package count. With N = 5, sending package 3 gives 3 of 10, and
        // extracting set 2 gives 5*1 + 2 = 7 of 10.
        int maxProgress = syncResult.getPackagesCount() * 2;
        int progressIncrement = ((syncResult.getPackagesCount() * packageCount) + setCount);

        // With one package or none, the maximum is at most 2, so the bar is hidden instead of
        // shown.
        if (maxProgress > 2)
            processingDialog.showProgress(progressIncrement, 1, maxProgress);
        else
            processingDialog.hideProgress();
    }

    @Override
    protected void onDeprecatedDeviceDetected(DeviceChangedStatus deviceChangedStatus) {
        ActionDeprecatedDeviceFlow actionFlow = new ActionDeprecatedDeviceFlow(activity, deviceChangedStatus.getMessage());
        // Runs the flow on the calling thread instead of scheduling it.
        actionFlow.executeOnCurrentThread();
    }

    @Override
    protected void onEnding() {}

    @Override
    protected void onExtractingData(int set) {
        processingDialog.setMode(ProcessingDialog.MODE_EXTRACTING_DATA, null, false);

        // The second argument 1 shifts the value into the extracting half of the bar.
        updateProgress(set, 1);
    }

    @Override
    protected void onMessage(String message) {
        MaterialDesignShowMessageService.getInstance().showSimpleMessage(
                activity, "", message, null, false, null);
    }

    @Override
    protected void onMessage(String message, String transactionName, Runnable OnOkRun) {
        MaterialDesignShowMessageService.getInstance().showSimpleMessage(
                activity, "", message, OnOkRun, false, null);
    }

    @Override
    protected void onSendingPackage(int packageCount) {
        // The second argument 0 keeps the value in the sending half of the bar.
        updateProgress(packageCount, 0);
    }

    @Override
    protected void onStartSendingData() {
        processingDialog.setMode(ProcessingDialog.MODE_SENDING_DATA);
    }

    @Override
    protected void onToastMessage(final String message) {
        // Posts to the UI thread, so this can be called from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });

    }
}
