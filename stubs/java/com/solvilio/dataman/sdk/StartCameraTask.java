package com.solvilio.dataman.sdk;

import android.view.SurfaceHolder;

import java.util.TimerTask;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): starts the controller's camera on the surface, off the surface callback.
 */
class StartCameraTask extends TimerTask {

    private final ScanController controller;
    private final SurfaceHolder holder;

    StartCameraTask(ScanController controller, SurfaceHolder holder) {
        this.controller = controller;
        this.holder = holder;
    }

    @Override
    public void run() {
        controller.surfaceReady = true;
        controller.startCamera(holder);
    }
}
