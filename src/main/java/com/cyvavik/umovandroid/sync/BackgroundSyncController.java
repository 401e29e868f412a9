package com.cyvavik.umovandroid.sync;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.umovandroid.action.ActionDeprecatedDeviceFlow;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.view.lib.ViewController;

/**
 * Sync controller for the syncs that run without a screen of their own (automatic send and
 * receive, task confirmation): it shows no progress, dialog or toast. Messages are not shown, so
 * whatever waits on them runs at once.
 */
public class BackgroundSyncController extends SyncController {

    public BackgroundSyncController(Context context, SyncHeader header, SyncListener listener) {
        // No screen is handed to the base controller.
        super(context, header, null, listener);
    }

    @Override
    protected MediaSyncController createMediaSyncController() {
        // The shared media controller is used, since no screen owns one here.
        return MediaSyncController.getInstance(getContext());
    }

    /**
     * A deprecated device must leave the app even when the sync ran in the background, so the
     * flow runs on the screen being shown, if any.
     */
    @Override
    protected void onDeprecatedDeviceDetected(DeviceChangedStatus deviceChangedStatus) {
        Activity currentActivity = ViewController.getCurrentActivity();
        // With no screen showing, the flow does not run in this sync.
        if (currentActivity != null) {
            new ActionDeprecatedDeviceFlow(currentActivity, deviceChangedStatus.getMessage()).executeOnCurrentThread();
        }
    }

    @Override
    protected void onEnding() {}

    @Override
    protected void onExtractingData(int currentPackage) {}

    @Override
    protected void onMessage(String formattedMessage) {}

    @Override
    protected void onMessage(String formattedMessage, String type, Runnable runnable) {
        // Runs on the sync's thread at once, as if the message had been shown and closed.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    protected void onSendingPackage(int currentPackage) {}

    @Override
    protected void onStartSendingData() {}

    @Override
    protected void onToastMessage(String formattedMessage) {}
}
