package com.solvilio.dataman.sdk;

import android.view.View;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): once the preview views are laid out, fits the scanning rectangles to the visible area and
 * shows the preview.
 */
class ShowPreviewRunnable implements Runnable {

    private final ScanController controller;

    ShowPreviewRunnable(ScanController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.adjustScanRects();
        if (controller.rootLayout != null) {
            controller.rootLayout.setVisibility(View.VISIBLE);
        }
    }
}
