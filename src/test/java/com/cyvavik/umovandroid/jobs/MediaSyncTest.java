/*
 * Drives the app through AppDriver against two servers it controls. The sync server is given
 * system parameters, a feature toggle and tasks, and MediaServerStandIn holds files to download
 * and records the media uploaded to it. The first test logs in, takes a photo through a faked
 * camera, saves it and confirms the send. It then checks the bytes the media server got, that the
 * device copy is gone, and that the logo and task icon on disk match the PNGs served. The second
 * test checks that a task icon whose download fails does not stop the next task's icon from being
 * saved.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import stubs.server.MediaServerStandIn;
import stubs.server.SyncServerStandIn;

/**
 * The photo of an activity goes to the media server after the sync, in blocks, and its
 * copy on the device is dropped once the server mounted it; the logo the server names and the icon
 * of a task are downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncTest {

    /**
     * Encodes a 40x30 image of one solid color as PNG. The tests build the expected bytes by
     * calling this again with the same color, so equal colors must give equal bytes.
     */
    private static byte[] png(int color) {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** As the camera app does: writes a photo where the app's intent asks. */
    private static void cameraTakes(Intent cameraIntent) throws Exception {
        // The URI the app put in EXTRA_OUTPUT. The "/external_files/" prefix is cut off and the
        // rest is resolved under getExternalFilesDir(null), so "/external_files/a.jpg" becomes
        // "a.jpg" there. A URI with another prefix would point at the wrong file.
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                output.getPath().substring("/external_files/".length()));
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 blue JPEG at quality 90, which the test later requires to be over 400 bytes.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void photoIsUploadedInBlocksAndLogoIsDownloaded() throws Exception {
        // The device's shared storage, where the logos are kept, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (AppDriver app = new AppDriver(); MediaServerStandIn media = MediaServerStandIn.start()) {
            ExampleData.fill(app);
            ExampleData.addField(app, "803", "I", "Foto");
            app.sync.setSystemParameter("urlServlet", media.getHost());
            app.sync.setSystemParameter("servletPort", String.valueOf(media.getPort()));
            app.sync.setSystemParameter("servletComplement", MediaServerStandIn.COMPLEMENT);
            // With parts capped at 400 bytes and the photo asserted to be larger, the upload needs
            // at least two blocks. The media server must join them to match the file byte for
            // byte.
            app.sync.setSystemParameter("mediaPartMaxSize", "400");
            app.sync.setSystemParameter("photoSectionFieldMaxSize", "500");
            // The server-side file the app fetches during sync and later serves as LOGO_1.
            app.sync.setSystemParameter("urlLogo1", media.addFile("logo.png", png(Color.RED)));
            // A task with an icon, fetched after the login sync; the task list keeps the icons it
            // loads itself in original_image (feature 1048), so the one in the app's folder is that fetch.
            app.sync.setSystemParameter("downloadAfterExtractionCustomImageTask", "1");
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1048");
            String icon = media.addFile("icone.png", png(Color.GREEN));
            app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "501", "description", "Entrega", "urlIconDownload", icon);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Visita semanal");
            app.tap("ttImageButton");
            cameraTakes(app.lastExternalIntent());
            app.returnFromExternal(Activity.RESULT_OK, null);
            app.tapText("Salvar");
            // The stored photo's path is read before the send is confirmed, because the upload
            // deletes that file. The test takes the first entry in the ready-to-be-sent queue.
            MediaHistorical stored = new MediaHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveAll().getQueryResult().get(0);
            byte[] photo = Files.readAllBytes(new File(stored.getFileNameWithPath()).toPath());
            // Confirming here starts the sync that uploads the photo.
            app.tapText("Sim");

            List<MediaServerStandIn.Media> medias = media.getMedias();
            assertEquals(1, medias.size());
            assertTrue(photo.length > 400);
            assertArrayEquals(photo, medias.get(0).data);
            // The media is tied to task 901, not to task 902 added above.
            assertEquals("901", medias.get(0).taskId);
            assertEquals("jpg", medias.get(0).extension);
            assertFalse(new File(stored.getFileNameWithPath()).exists());

            MultimediaLinksService links = new MultimediaLinksService(RuntimeEnvironment.getApplication());
            File logo = links.getFile("LOGO_1");
            assertTrue(logo.exists());
            assertArrayEquals(png(Color.RED), Files.readAllBytes(logo.toPath()));
            // The icon has no fixed name, so it is found through the multimedia id recorded for
            // its URL.
            File iconFile = links.getFile(links.getMultimediaId(icon).getMultimediaId(), false, null);
            assertArrayEquals(png(Color.GREEN), Files.readAllBytes(iconFile.toPath()));
        }
    }

    @Test
    public void taskIconAfterOneThatCannotBeDownloadedIsStillSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (AppDriver app = new AppDriver(); MediaServerStandIn media = MediaServerStandIn.start()) {
            ExampleData.fill(app);
            app.sync.setSystemParameter("downloadAfterExtractionCustomImageTask", "1");
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1048");
            // No file was added at this path, so this download fails. Task 902 is listed first so
            // that 903's icon is fetched after that failure.
            app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "501", "description", "Entrega", "urlIconDownload", media.getUrl() + "/files/sumido.png");
            String icon = media.addFile("icone.png", png(Color.GREEN));
            app.sync.add(SyncServerStandIn.TASK, "id", "903", "locationId", "501", "description", "Coleta", "urlIconDownload", icon);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            MultimediaLinksService links = new MultimediaLinksService(RuntimeEnvironment.getApplication());
            File iconFile = links.getFile(links.getMultimediaId(icon).getMultimediaId(), false, null);
            assertArrayEquals(png(Color.GREEN), Files.readAllBytes(iconFile.toPath()));
        }
    }
}
