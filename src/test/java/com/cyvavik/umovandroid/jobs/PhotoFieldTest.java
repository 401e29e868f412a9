/*
 * Robolectric tests of an image field added to the example task's only section, and the photo kept
 * as that field's answer. One path sends the camera-app intent, and the test writes a JPEG where
 * that intent asks. With toggle 1003 the same path runs on the material design screen, where the
 * photo can also be deleted. With toggle 1035 the app's own camera is used through a Camera shadow
 * that hands back a given JPEG. The tests check the answer's file by decoding only its size, and
 * after saving they check the single media record waiting to be sent.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubs.server.SyncServerStandIn;

/** The photo of an image field, taken with the camera app or the app's own camera, kept as the field's answer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFieldTest {

    /** From the start to the fields screen of the example task, whose section has the field(s) added. */
    static void openFields(AppDriver app) {
        // Most tests expect the ActivityFieldsNew screen; the material design test passes
        // ActivityFieldsMD instead.
        openFields(app, "ActivityFieldsNew");
    }

    static void openFields(AppDriver app, String fieldsScreen) {
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        app.tapText("Visita semanal");
        // A location disclosure screen may appear first and is continued past when it does.
        if (app.screenName().equals("ActivityLocationDisclosure")) {
            app.tap("activity_location_disclosure_continue");
        }
        assertEquals(app.describe(), fieldsScreen, app.screenName());
    }

    /**
     * Finds a field of the current execution by its original description; it throws AssertionError
     * naming the field if none matches.
     */
    static TTComponent component(String description) {
        for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
            if (component.getSectionField().getOriginalDescription().equals(description)) {
                return component;
            }
        }
        throw new AssertionError("no field " + description);
    }

    /** As the camera app does: writes a photo where the app's intent asks (a content uri of the app's provider). */
    private static void cameraTakes(Intent cameraIntent, int width, int height) throws Exception {
        // The app's intent names the output file as a content uri whose path starts with
        // "/external_files/"; the rest of the path is resolved under the app's external files
        // directory.
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo(width, height));
        }
    }

    /**
     * A solid blue bitmap is compressed to JPEG at quality 90, and the JPEG keeps the width and
     * height that the answer checks later decode.
     */
    private static byte[] photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The device's back camera, whose picture is the JPEG given (Robolectric's camera takes an empty one). */
    @Implements(Camera.class)
    public static class ShadowCameraTakingPhoto extends ShadowCamera {
        /**
         * Static, so the test sets it before each tap and the shadow instance the camera uses
         * reads it.
         */
        static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, with these bytes and a null camera; the shutter
            // and raw callbacks are ignored.
            jpeg.onPictureTaken(photo, null);
        }
    }

    /** As the agent does on the app's own camera: waits for its preview (Android creates its surface), then takes a photo. */
    private static void embeddedCameraTakes(AppDriver app, int width, int height) {
        assertEquals(app.describe(), "ActivityCamera", app.screenName());
        SurfaceView preview = app.current().findViewById(com.cyvavik.reatop.R.id.activity_camera_preview);
        // Each callback on the fake holder is told its surface was created, as Android would do
        // when the preview appears.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Set before the tap, so the picture taken is a JPEG of this size.
        ShadowCameraTakingPhoto.photo = photo(width, height);
        app.tap("activity_camera_take_picture");
    }

    /** The photo field's answer: the file of a picture of the size given. */
    private static String assertPhotoAnswer(int width, int height) {
        // The answer is a file path; inJustDecodeBounds reads only the size, so outWidth and
        // outHeight are filled in without building a bitmap.
        String answer = component("Foto").getAnswer();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(answer, size);
        assertEquals(width, size.outWidth);
        assertEquals(height, size.outHeight);
        return answer;
    }

    @Test
    public void photoFromTheCameraAppBecomesTheAnswerAndIsSavedAsMedia() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            ExampleData.addField(app, "803", "I", "Foto");
            openFields(app);

            app.tap("ttImageButton");
            // The driver records the camera-app intent instead of starting another app.
            Intent camera = app.lastExternalIntent();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            cameraTakes(camera, 64, 48);
            // The result carries no data because the photo is already in the output file the
            // intent named.
            app.returnFromExternal(Activity.RESULT_OK, null);

            String answer = assertPhotoAnswer(64, 48);

            // Saving the only section finalizes the activity: its photo waits with it to be sent.
            app.tapText("Salvar");
            app.tapText("Não");
            List<MediaHistorical> medias = new MediaHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveAll().getQueryResult();
            assertEquals(1, medias.size());
            assertEquals(0, medias.get(0).getMediaType());
            assertEquals(answer, medias.get(0).getFileNameWithPath());
            // The identifier must hold the field id 803 between underscores.
            assertTrue(medias.get(0).getIdentifier(), medias.get(0).getIdentifier().contains("_803_"));
        }
    }

    @Test
    public void materialDesignPhotoIsTakenThroughTheCameraLauncherAndDeletedOnConfirmation() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Feature toggle 1003 makes the fields screen the material design one, with its own
            // photo and delete controls.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            ExampleData.addField(app, "803", "I", "Foto");
            openFields(app, "ActivityFieldsMD");

            app.tap("ttImage");
            cameraTakes(app.lastExternalIntent(), 40, 30);
            app.returnFromExternal(Activity.RESULT_OK, null);
            File photo = new File(component("Foto").getAnswer());
            assertTrue(photo.getPath(), photo.isFile());
            // The "Câmera" control is hidden while a photo is kept and returns once the photo is
            // deleted.
            assertFalse(app.texts().contains("Câmera"));

            app.tap("deleteImage");
            assertTrue(app.describe(), app.texts().contains("Deseja excluir a mídia?"));
            app.tapText("Sim");
            // Confirming the deletion clears the answer to empty and removes the file.
            assertEquals("", component("Foto").getAnswer());
            assertFalse(photo.exists());
            assertTrue(app.describe(), app.texts().contains("Câmera"));
        }
    }

    @Test
    @Config(shadows = ShadowCameraTakingPhoto.class)
    public void photoFromTheAppsOwnCameraIsKeptOnceConfirmedAndTakenAgainOtherwise() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Feature toggle 1035 makes the image field open the app's own camera screen instead
            // of the camera app.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1035");
            ExampleData.addField(app, "803", "I", "Foto");
            // A back camera is registered so that the app's camera screen has a camera to open.
            ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, new Camera.CameraInfo());
            openFields(app);

            app.tap("ttImageButton");
            embeddedCameraTakes(app, 64, 48);
            assertEquals(app.describe(), "ActivityConfirmPhoto", app.screenName());
            // "Voltar" discards the first 64 by 48 photo and returns to the camera, where a 40 by
            // 30 photo is taken.
            app.tapText("Voltar");
            embeddedCameraTakes(app, 40, 30);
            app.tapText("OK");

            // The answer must be the 40 by 30 photo, so only the confirmed picture is kept.
            String answer = assertPhotoAnswer(40, 30);
            app.tapText("Salvar");
            app.tapText("Não");
            List<MediaHistorical> medias = new MediaHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveAll().getQueryResult();
            assertEquals(1, medias.size());
            // One media record is expected, and it points to the confirmed photo's file.
            assertEquals(answer, medias.get(0).getFileNameWithPath());
        }
    }
}
