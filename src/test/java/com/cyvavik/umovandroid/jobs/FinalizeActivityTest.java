package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import stubs.server.SyncServerStandIn;

/**
 * Finalizing an activity, from the fields saved through the finalization steps to the
 * choice of syncing now, with the historicals reaching the central server.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalizeActivityTest {

    /** Logs in and opens the example task, whose only activity and section go straight to the fields. */
    static void openExampleTask(AppDriver app) {
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        app.tapText("Visita semanal");
    }

    /**
     * Fails at once if the fields screen is not the current one, so nothing is typed into the
     * wrong view; the values "Maria" and "7" are the ones the sync test expects for fields 801 and
     * 802.
     */
    static void fillAndSave(AppDriver app) {
        assertEquals("ActivityFieldsNew", app.screenName());
        app.typeAfter("Contato", "Maria");
        app.typeAfter("Quantidade", "7");
        app.tapText("Salvar");
    }

    /**
     * Answering "Sim" to the question sends the historicals at once: one HISTORICOPESQUISA row,
     * two HISTORICOCAMPO rows in the order the fields were typed, the relationship marked
     * finalized on the server, and nothing left pending on the device.
     */
    @Test
    public void finalizedActivityIsSentWhenTheAgentSyncsNow() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            openExampleTask(app);
            fillAndSave(app);

            // describe() as the message shows the whole screen when the question is missing.
            assertTrue(app.describe(), app.texts().contains("Deseja sincronizar agora?"));
            app.tapText("Sim");

            assertEquals("ActivityTasksNew", app.screenName());
            List<List<String>> activities = app.sync.getReceived("HISTORICOPESQUISA");
            assertEquals(1, activities.size());
            assertEquals("901", activities.get(0).get(1));
            assertEquals("601", activities.get(0).get(2));
            assertTrue("finished at " + activities.get(0), activities.get(0).get(4).length() > 0);

            List<List<String>> fields = app.sync.getReceived("HISTORICOCAMPO");
            assertEquals(2, fields.size());
            // Columns 4 and 5 of each field row hold the field id and the typed value, e.g. 801
            // and "Maria".
            assertEquals(List.of("801", "Maria"), fields.get(0).subList(4, 6));
            assertEquals(List.of("802", "7"), fields.get(1).subList(4, 6));

            Map<String, String> relationship = app.sync.getRecords(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP).get(0);
            assertEquals("1", relationship.get("finalized"));
            // Reads the device's own store, not the server, to show the sent historical is no
            // longer queued.
            List<ActivityHistorical> pending = new ActivityHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveHistoricalsReadyToBeSent().getQueryResult();
            assertTrue(pending.isEmpty());
        }
    }

    /**
     * Answering "Não" sends nothing; the finalized historical stays queued on the device for task
     * 901, to go out on a later sync.
     */
    @Test
    public void finalizedActivityWaitsForALaterSyncWhenTheAgentDeclines() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            openExampleTask(app);
            fillAndSave(app);

            app.tapText("Não");

            assertEquals("ActivityTasksNew", app.screenName());
            assertTrue(app.sync.getReceived("HISTORICOPESQUISA").isEmpty());
            List<ActivityHistorical> pending = new ActivityHistoricalReadyToBeSentService(RuntimeEnvironment.getApplication())
                    .retrieveHistoricalsReadyToBeSent().getQueryResult();
            assertEquals(1, pending.size());
            assertEquals(901, pending.get(0).getTaskId());
        }
    }

    /**
     * The GSM reading is set before the task opens, so it is in place when the activity is
     * finalized and both HISTORICOINFO rows carry it in column 16.
     */
    @Test
    public void finalizedActivitySendsTheSignalLevelOfTheDevice() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // Only the GSM part has a value (-75); every other cell type is built with its
            // defaults.
            shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-75, 0, 0),
                    new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
            openExampleTask(app);
            fillAndSave(app);
            app.tapText("Sim");

            List<List<String>> infos = app.sync.getReceived("HISTORICOINFO");
            assertEquals(2, infos.size());
            assertEquals("-75", infos.get(0).get(16));
            assertEquals("-75", infos.get(1).get(16));
        }
    }

    /**
     * The activity is given a print template and a label field; after saving, the app hands a file
     * to the printer app whose content is exactly the typed "Caixa 10", since the text has no
     * volume placeholders.
     */
    @Test
    public void labelPrintedOnFinalizingKeepsItsTextWhenItHasNoVolumePlaceholders() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // The example's activity 601 is removed and added again with the template fields, so
            // the task opens the same activity with printing set up.
            app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                    "alternativeId", "A601", "activityTaskTemplate", "1", "activityTaskTemplateType", "impressao_dpl");
            ExampleData.addField(app, "803", "A", "Etiqueta", "structuralFunction", "impressao_etiqueta");
            PackageInfo printerApp = new PackageInfo();
            printerApp.packageName = "me.zenromex.umovmelabelprinter";
            printerApp.applicationInfo = new ApplicationInfo();
            printerApp.applicationInfo.packageName = printerApp.packageName;
            // Installing the printer package lets the app find it through the package manager and
            // send it the label.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(printerApp);
            openExampleTask(app);
            app.typeAfter("Etiqueta", "Caixa 10");
            fillAndSave(app);

            // The extra carries the path of the written label file, not the text, so the file is
            // read back to compare.
            String labelFile = app.lastExternalIntent().getStringExtra("me.zenromex.umovmelabelprinter.LABELTOPRINT");
            assertEquals("Caixa 10", new String(Files.readAllBytes(Paths.get(labelFile)), StandardCharsets.UTF_8));
        }
    }
}
