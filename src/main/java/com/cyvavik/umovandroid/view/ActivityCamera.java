/*
 * Runs a camera preview on a SurfaceView and turns a tap into a saved JPEG that a confirmation
 * screen accepts or rejects. The camera opens only when no camera is open, the surface exists and
 * the CAMERA permission is granted. So openCamera is called wherever one of these can become true
 * (surface creation, permission result, resume) and does nothing otherwise. The camera is released
 * on pause and when the surface is destroyed, which leaves it null so it can be reopened.
 * takingPicture blocks repeated shots until the confirmation screen returns.
 */
package com.cyvavik.umovandroid.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's own camera, used instead of the device's camera app when the feature toggle asks for
 * it: it previews the back camera, takes one photo, writes it to the temporary image file and
 * hands it to ActivityConfirmPhoto; a confirmed photo's file URI is returned as the result data,
 * where ImageManagerForEmbeddedCamera reads it, and one not confirmed is taken again.
 */
@SuppressWarnings("deprecation")
public class ActivityCamera extends TTActivity implements SurfaceHolder.Callback {

    /**
     * Distinct request codes for the permission request and the confirmation screen; only the
     * first is checked, in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 9000;
    private static final int CONFIRM_PHOTO_REQUEST_CODE = 9001;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview cannot start without a
     * surface.
     */
    private boolean surfaceReady;
    /**
     * True from the tap until the confirmation screen returns.
     */
    private boolean takingPicture;

    private File getImageFile() {
        // Every photo goes to this same file in the app's pictures folder and overwrites the one
        // before.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imageTmp.jpg");
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rotation the photo needs to be upright for the way the device is held, following the
     * sensor orientation of the back camera.
     */
    private int getCameraRotation(Camera.CameraInfo cameraInfo) {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the result non-negative. For example, a sensor at 90 degrees gives 90
        // with the device upright (rotation 0) and 0 at ROTATION_90. With ROTATION_270 it gives
        // (90 - 270 + 360) % 360 = 180.
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    private void openCamera() {
        // Makes repeated calls harmless: an open camera is kept, and without a surface there is
        // nowhere to show the preview.
        if (camera != null || !surfaceReady) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                showErrorAndFinish();
                return;
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
            int rotation = getCameraRotation(cameraInfo);
            // The same rotation goes to the preview on screen and, through the parameters, to the
            // saved JPEG.
            camera.setDisplayOrientation(rotation);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(rotation);
            camera.setParameters(parameters);

            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring shows a toast and ends the screen with
            // RESULT_CANCELED.
            e.printStackTrace();
            showErrorAndFinish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulled so openCamera can open the camera again on resume or on a new surface.
            camera = null;
        }
    }

    private void showErrorAndFinish() {
        Toast.makeText(this, getString(R.string.onCaptureError), Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void takePicture() {
        // A second tap while the photo is being taken is ignored.
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        // No shutter or raw callbacks are given, so only the JPEG bytes reach
        // savePictureAndConfirm.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera pictureCamera) {
                savePictureAndConfirm(data);
            }
        });
    }

    private void savePictureAndConfirm(byte[] data) {
        File imageFile = getImageFile();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            outputStream.write(data);
            outputStream.flush();

            Intent confirm = new Intent(this, ActivityConfirmPhoto.class);
            confirm.putExtra(ActivityConfirmPhoto.ID_EXTRA_PHOTO_FILE, imageFile);
            // Starting the confirmation screen pauses this one, so onPause releases the camera;
            // onResume reopens it and restarts the preview when the user comes back.
            startActivityForResult(confirm, CONFIRM_PHOTO_REQUEST_CODE);
        } catch (IOException e) {
            e.printStackTrace();
            showErrorAndFinish();
        } finally {
            // The stream is closed after success and after failure, and an error while closing is
            // ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any result so a rejected photo can be retaken; only RESULT_OK ends this
        // screen, passing on the confirmation screen's data unchanged.
        takingPicture = false;
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);

        SurfaceView preview = (SurfaceView) findViewById(R.id.activity_camera_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        ImageButton takePicture = (ImageButton) findViewById(R.id.activity_camera_take_picture);
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        ImageButton cancel = (ImageButton) findViewById(R.id.activity_camera_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // With the permission already granted, the camera opens from surfaceCreated or onResume;
        // otherwise the grant result opens it.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and cancels.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }
}
