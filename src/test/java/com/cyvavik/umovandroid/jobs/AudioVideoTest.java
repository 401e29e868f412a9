/*
 * Drives the audio-recorder ("AR") and video ("VD") fields of the example activity, reusing
 * PhotoFieldTest's helpers to open the fields screen and read a component's answer. The audio test
 * presses and releases the record button with synthetic touch events. It checks the countdown,
 * where the answer file is stored, and that removing the audio clears both the answer and the
 * file. The video test answers the camera intent with a file and checks that the answer is a
 * byte-for-byte copy kept in a videos folder.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SyncServerStandIn;

/** The audio recorder field and the video field. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoTest {

    /**
     * Finds the view by its resource name in the current screen's package and sends it one touch
     * of the given action at (10, 10). It then recycles the event and lets the driver settle, so
     * the next assertion sees what the touch handler did.
     */
    private static void touch(AppDriver app, String idName, int action) {
        View view = app.current().findViewById(app.current().getResources().getIdentifier(idName, "id", app.current().getPackageName()));
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        app.settle();
    }

    @Test
    public void audioRecordedWhileTheButtonIsHeldIsTheAnswerUntilRemoved() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // The orderIndex is 803 % 100 = 3, so the audio field comes after the two example
            // fields of section Dados.
            ExampleData.addField(app, "803", "AR", "Audio");
            app.sync.setSystemParameter("maxRecordTimeForActivityTaskInMinutes", "2");
            // The device's player reads every recording as 3 seconds long.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            PhotoFieldTest.openFields(app);

            // The first touch asks for the microphone.
            touch(app, "recorderButton", MotionEvent.ACTION_DOWN);
            // This first press and release is expected only to ask for the microphone, so
            // recording is checked on the next press.
            touch(app, "recorderButton", MotionEvent.ACTION_UP);
            System.out.println("A0 " + app.describe());
            touch(app, "recorderButton", MotionEvent.ACTION_DOWN);
            // A limit of 2 minutes shows as 2:00 while the button is still held.
            assertTrue(app.describe(), app.texts().contains("2:00"));
            File audio = new File(PhotoFieldTest.component("Audio").getAnswer());
            assertEquals("audios", audio.getParentFile().getName());
            // The microphone's sound, as the recorder writes it.
            Files.write(audio.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            touch(app, "recorderButton", MotionEvent.ACTION_UP);
            assertTrue(app.current().findViewById(com.cyvavik.reatop.R.id.playerLayout).isShown());
            assertFalse(app.texts().contains("Toque para gravar"));

            app.tap("removeAudio");
            assertTrue(app.describe(), app.texts().contains("Deseja excluir o áudio?"));
            app.tapText("Sim");
            // Confirming with "Sim" empties the answer and deletes the recorded file, and the
            // prompt to record shows again.
            assertEquals("", PhotoFieldTest.component("Audio").getAnswer());
            assertFalse(audio.exists());
            assertTrue(app.describe(), app.texts().contains("Toque para gravar"));
        }
    }

    @Test
    public void videoRecordedByTheCameraAppIsCopiedAsTheAnswer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Feature toggle 1003 is added before the fields open, and the test then expects the
            // fields screen to be ActivityFieldsMD.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
            ExampleData.addField(app, "803", "VD", "Video");
            PhotoFieldTest.openFields(app, "ActivityFieldsMD");

            app.tap("ttRecordVideo");
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, app.lastExternalIntent().getAction());
            byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
            File recorded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.mp4");
            Files.write(recorded.toPath(), video);
            // Returning RESULT_OK with the cache file's URI hands the recording to the field. The
            // assertions below require its bytes to be copied into a videos folder, not referenced
            // in place.
            app.returnFromExternal(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

            File answer = new File(PhotoFieldTest.component("Video").getAnswer());
            assertEquals("videos", answer.getParentFile().getName());
            assertTrue(java.util.Arrays.equals(video, Files.readAllBytes(answer.toPath())));
            assertFalse(app.texts().contains("Gravar vídeo"));
        }
    }
}
