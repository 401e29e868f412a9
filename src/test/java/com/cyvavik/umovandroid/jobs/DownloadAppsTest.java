/*
 * Puts a barcode field on the example task, with feature toggle 1003 and the system parameter
 * urlToDownloadBarcodeScannerAPK, then taps the field's reader button so the app asks to download
 * a reader. When the url points at a file on the media server the test started, accepting
 * downloads that file into the app's external Downloads directory and hands it to the installer
 * through the FileProvider with read permission. When the url is a store page, accepting opens it
 * with ACTION_VIEW and no file is written. tapBarcodeReader holds the steps both tests share.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.MediaServerStandIn;
import stubs.server.SyncServerStandIn;

/**
 * The helper apps the app offers to download and install, here the barcode reader a
 * barcode field needs when the device has none.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppsTest {

    /**
     * The question shown when the reader button is tapped and the device has no reader; the first
     * test asserts on it.
     */
    private static final String ASKS_TO_DOWNLOAD =
            "Para ler códigos de barras é necessário o aplicativo leitor. Deseja baixá-lo e instalá-lo?";

    /** From the start to the fields of the example task, with a barcode field, where the agent taps its reader button. */
    private static void tapBarcodeReader(AppDriver app, String downloadUrl) {
        ExampleData.fill(app);
        // The toggle and the download url go into the sync data before logIn so they arrive with
        // it.
        app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1003");
        app.sync.setSystemParameter("urlToDownloadBarcodeScannerAPK", downloadUrl);
        // Field 803 of type A with inputMethod 1 is the barcode field whose reader button is
        // tapped below.
        ExampleData.addField(app, "803", "A", "Codigo", "inputMethod", "1");
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        app.tapText("Visita semanal");
        // The location disclosure screen may come before the fields; it is continued past when it
        // shows, so both paths reach ActivityFieldsMD.
        if (app.screenName().equals("ActivityLocationDisclosure")) {
            app.tap("activity_location_disclosure_continue");
        }
        assertEquals("ActivityFieldsMD", app.screenName());
        app.tap("ttTextBoxInputMethodButtonNew");
    }

    @Test
    public void missingBarcodeReaderIsDownloadedAndItsInstallAsked() throws Exception {
        try (AppDriver app = new AppDriver(); MediaServerStandIn files = MediaServerStandIn.start()) {
            // The content only has to come back byte for byte. ISO-8859-1 maps each of these
            // characters to exactly one byte.
            byte[] apk = "PK barcode reader".getBytes(StandardCharsets.ISO_8859_1);
            // addFile returns the url the media server serves the file at, and that url becomes
            // the download address.
            tapBarcodeReader(app, files.addFile("BarcodeScanner.apk", apk));
            assertTrue(app.texts().toString(), app.texts().contains(ASKS_TO_DOWNLOAD));
            app.tapText("Sim");

            // The installer is handed, through the app's provider, the file as the server gave it.
            File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BarcodeScanner.apk");
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
            Intent install = app.lastExternalIntent();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            // The data uri must be the one FileProvider builds for the downloaded file under this
            // authority, so the installer reads the file through the provider.
            assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.cyvavik.reatop.provider", downloaded), install.getData());
            // Masking keeps only the read grant bit, so the check holds whatever other flags the
            // intent carries.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Test
    public void readerOfTheStoreOpensItsStorePageInsteadOfDownloading() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // A store page address makes the app open that page instead of downloading a file.
            String storePage = "https://play.google.com/store/apps/details?id=com.google.zxing.client.android";
            tapBarcodeReader(app, storePage);
            app.tapText("Sim");

            Intent store = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(storePage, store.getDataString());
            // No file with the download's name exists, which shows the store path skipped the
            // download.
            assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BarcodeScanner.apk").exists());
        }
    }
}
