/*
 * Robolectric tests of logging in from an NFC tag. The setup turns on NFC for the device and the
 * setting that lets the login screen read tags. It then opens the login screen, which registers
 * for tags through foreground dispatch. holdTag builds a tag with a JSON text record and sends it
 * through the screen's registered PendingIntent, as Android would. A tag with workspace, user and
 * password logs in and syncs the example task. A tag without a password is refused until the
 * two-step SMS setting is on, and then it leads to the code screen.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The login read from an NFC tag held to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class NfcLoginTest {

    /** A device with NFC, and the settings that let the login screen read tags. */
    private static LoginSettings readLoginFromNfc() {
        // Both the adapter shadow and the package manager are told that NFC exists, since the
        // device can be asked either way.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The settings are returned so that a test can change another login setting later.
        LoginSettings settings = new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().getLoginSettings();
        settings.setReadLoginDataFromNFC(true);
        return settings;
    }

    /** To the login screen, which then listens for tags (foreground dispatch). */
    private static void openLogin(AppDriver app) {
        // Launches the app, allows the permissions and skips ("Pular") to reach the login screen.
        app.launch().tap("activity_permissions_allow").tapText("Pular");
        assertEquals("ActivityLogin", app.screenName());
    }

    /**
     * As Android does when a tag with an NDEF text record is held to the device: the screen's
     * foreground dispatch gets the NDEF_DISCOVERED intent with the tag.
     */
    private static void holdTag(AppDriver app, String json) throws Exception {
        // The JSON login goes inside a single NDEF text record, tagged with the language "en".
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", json));
        Bundle ndefExtras = new Bundle();
        ndefExtras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        // Extras that an Ndef tag carries: its maximum length, a read-only card state and the tag
        // type.
        ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // Builds a tag that offers only the NDEF technology, with the extras above; its id bytes
        // are also sent as EXTRA_ID.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndefExtras}, 0L);

        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
        // The PendingIntent the login screen registered for foreground dispatch; it exists only
        // after openLogin has shown that screen.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).getIntent();
        // Sending with the discovered intent fills in its action, type and extras, as the system
        // does when a tag is read.
        dispatch.send(RuntimeEnvironment.getApplication(), 0, discovered);
        // Settle lets the login and its sync finish before the test checks the screen.
        app.settle();
    }

    @Test
    public void tagWithUserAndPasswordLogsInAndSyncsTasks() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            readLoginFromNfc();
            openLogin(app);

            holdTag(app, "{\"workspace\":\"demo\",\"user\":\"agent\",\"password\":\"1234\"}");

            assertEquals("ActivityTasksNew", app.screenName());
            // The first stored task is the example task, so the login also synced.
            assertEquals("Visita semanal", new TaskService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().get(0).getDescription());
        }
    }

    @Test
    public void tagWithoutPasswordIsRefusedUnlessTheCodeStepReplacesIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            LoginSettings settings = readLoginFromNfc();
            openLogin(app);

            holdTag(app, "{\"workspace\":\"demo\",\"user\":\"agent\"}");
            // Without a password the tag's data is refused with an error dialog.
            assertTrue(app.texts().toString(), app.texts().contains("Dados de login do NFC inválidos."));
            app.tapText("Ok");

            // The setting is changed on the object returned earlier, and the next identical tag
            // then goes to the SMS code step instead of being refused.
            settings.setTwoStepsSMSAuthenticationWhenUsingNFC(true);
            holdTag(app, "{\"workspace\":\"demo\",\"user\":\"agent\"}");
            assertEquals("ActivityTwoPhasesSMSAuthenticationVerificationInput", app.screenName());
            assertTrue(app.auth.getLoginCode(ExampleData.WORKSPACE, ExampleData.USER) != null);
        }
    }
}
