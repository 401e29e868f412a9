package com.manateeworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Manatee Works engine's CameraManager (com.manateeworks, not served by any
 * registry): opens the device camera on a surface, runs its preview and hands single grayscale
 * preview frames and autofocus completions to a Handler, as the engine's scan loop expects.
 */
public final class CameraManager {

    public static boolean USE_FRONT_CAMERA = false;

    private static CameraManager cameraManager;
    private static int desiredWidth = 1280;
    private static int desiredHeight = 720;

    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the camera (front or back, as USE_FRONT_CAMERA says) on the holder's surface with the
     * supported preview size closest to the desired one.
     */
    public void openDriver(SurfaceHolder holder, boolean isPortrait) throws IOException {
        if (camera == null) {
            int facing = USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            if (camera == null) {
                throw new IOException("The camera could not be opened.");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(isPortrait ? 90 : 0);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - desiredWidth * desiredHeight)
                        < Math.abs(best.width * best.height - desiredWidth * desiredHeight)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewWidth = previewSize != null ? previewSize.width : desiredWidth;
        previewHeight = previewSize != null ? previewSize.height : desiredHeight;
    }

    /**
     * Releases the camera.
     */
    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as a message (obj: the frame's grayscale bytes,
     * arg1: width, arg2: height).
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null && data != null) {
                        byte[] gray = new byte[Math.min(data.length, previewWidth * previewHeight)];
                        System.arraycopy(data, 0, gray, 0, gray.length);
                        handler.obtainMessage(message, previewWidth, previewHeight, gray).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Focuses and then sends the message to the handler.
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (handler != null) {
                            handler.obtainMessage(message, success).sendToTarget();
                        }
                    }
                });
            } catch (RuntimeException e) {
                if (handler != null) {
                    handler.obtainMessage(message, false).sendToTarget();
                }
            }
        }
    }

    /**
     * The largest zoom, in percent (100 is no zoom).
     */
    public int getMaxZoom() {
        if (camera == null) {
            return -1;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> ratios = parameters.getZoomRatios();
        if (!parameters.isZoomSupported() || ratios == null || ratios.isEmpty()) {
            return 100;
        }
        return ratios.get(ratios.size() - 1);
    }

    /**
     * Zooms to the supported ratio closest to the given percent.
     */
    public void setZoom(int zoomPercent) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> ratios = parameters.getZoomRatios();
        if (!parameters.isZoomSupported() || ratios == null || ratios.isEmpty()) {
            return;
        }
        int best = 0;
        for (int i = 0; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - zoomPercent) < Math.abs(ratios.get(best) - zoomPercent)) {
                best = i;
            }
        }
        parameters.setZoom(best);
        camera.setParameters(parameters);
    }

    public boolean isTorchAvailable() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setTorch(boolean enabled) {
        if (isTorchAvailable()) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * A grayscale frame as a bitmap.
     */
    public Bitmap getBitmapFromFrame(byte[] frame, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length && i < frame.length; i++) {
            int gray = frame[i] & 0xFF;
            pixels[i] = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
