package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** The diagnostics in the login screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginDiagnosticsTest {

    private static void openLogin(AppDriver app) {
        app.launch();
        app.tap("activity_permissions_allow");
        app.tapText("Pular");
        assertEquals("ActivityLogin", app.screenName());
    }

    /** The message the chosen test shows, dismissed. */
    private static String runTest(AppDriver app, String option) {
        app.menuText("Teste...");
        app.tapText(option);
        List<String> texts = app.texts();
        // With no Ok button shown there is no dialog, as when the app only shows a toast, so the
        // empty string is returned.
        if (!texts.contains("Ok")) {
            return "";
        }
        // The message is taken as the text just before the last one shown, which relies on the Ok
        // button being the dialog's last text.
        String message = texts.get(texts.size() - 2);
        app.tapText("Ok");
        return message;
    }

    @Test
    public void networkTestReportsEachSyncUrl() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            openLogin(app);

            String result = runTest(app, "Testar rede");
            assertTrue(result, result.startsWith("Status:\nURL1: OK\n"));
            assertTrue(result, result.contains("URL1: http://127.0.0.1:" + app.sync.getPort()));
            assertTrue(result, result.endsWith("Atual: URL1"));

            app.sync.close();
            result = runTest(app, "Testar rede");
            assertTrue(result, result.startsWith("Status:\nURL1: OFFLINE\n"));
        }
    }

    @Test
    public void deviceIdAndExternalStorage() throws Exception {
        // Set before the driver is built; the identifier shown is this Android id followed by
        // unknown.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try (AppDriver app = new AppDriver()) {
            openLogin(app);

            assertEquals("a1b2c3d4e5f60718unknown", runTest(app, "Identificador do aparelho"));

            // A card of 16 GB with 4 GB free (blocks of 4 kB).
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // 4194304 blocks of 4096 bytes are 16 GiB and 1048576 free blocks are 4 GiB, so 12 of
            // 16 used gives 75%; the figures are shown with a comma as the decimal separator.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 1048576, 1048576);
            assertEquals("Espaço total (GB): 16,00 GB\nEspaço livre (GB): 4,00 GB\nPercentual de uso: 75%",
                    runTest(app, "Status do armazenamento externo"));

            // Without a card nothing is shown (the app's toast for it is empty).
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            assertEquals("", runTest(app, "Status do armazenamento externo"));
        }
    }
}
