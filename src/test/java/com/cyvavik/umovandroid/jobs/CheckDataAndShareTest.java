/*
 * Makes the example activity open the data checking screen before it is finalized, then drives
 * that screen in two ways. withDataChecking rewrites activity 601 with confirmClosure 2 and
 * shareDataType 1, and rewrites field 801 with showAtCheckData, so the checking screen lists
 * Contato. The first test finalizes from the checking screen and sees one execution received by
 * sync. The second adds an ECA rule whose connector is an EcaTest.RemoteConnector. It shows that
 * sharing stops until the printer app's package is installed, and that sharing then calls the
 * connector and locks the activity against editing.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SyncServerStandIn;

/**
 * The data checking screen the activity opens before it is finalized (confirm closure 2),
 * finalizing from it, and sharing its data for printing.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDataAndShareTest {

    /** The example activity checked before finalizing, sharing its data (share data type 1), its "Contato" shown on the checking. */
    private static void withDataChecking(AppDriver app) {
        // Each record is removed and added again, so the activity and the field keep their ids but
        // take the new attributes.
        app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
        app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                "alternativeId", "A601", "confirmClosure", "2", "shareDataType", "1");
        app.sync.remove(SyncServerStandIn.FIELD, "id", "801");
        // Only this field is marked showAtCheckData 1, which is why the checking screen shows
        // Contato and not Quantidade.
        app.sync.add(SyncServerStandIn.FIELD, "id", "801", "fieldType", "A", "originalDescription", "Contato",
                "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "701", "orderIndex", "1",
                "visible", "1", "editable", "1", "alternativeId", "F801", "showAtCheckData", "1");
    }

    @Test
    public void checkedDataIsShownAndTheActivityFinalizesFromIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            withDataChecking(app);
            FinalizeActivityTest.openExampleTask(app);
            FinalizeActivityTest.fillAndSave(app);

            // With confirmClosure 2, saving the fields leads to the checking screen.
            assertEquals("ActivityCheckDataLR", app.screenName());
            // The section title, the field label and its entered value must all be listed.
            assertTrue(app.describe(), app.texts().containsAll(java.util.List.of("Dados", "Contato", "Maria")));
            assertFalse(app.describe(), app.texts().contains("Quantidade"));

            app.tap("activity_check_data_lr_button_finalize");
            assertTrue(app.describe(), app.texts().contains("Confirma a finalização da atividade?"));
            // The first Sim confirms the finalization and the second answers the dialog that
            // follows it. After both, exactly one execution has reached the sync server.
            app.tapText("Sim");
            app.tapText("Sim");

            assertEquals(1, app.sync.getReceived("HISTORICOPESQUISA").size());
        }
    }

    @Test
    public void sharingForPrintNeedsThePrinterAppThenLocksTheActivityAndRunsItsRules() throws Exception {
        try (AppDriver app = new AppDriver();
             EcaTest.RemoteConnector printer = new EcaTest.RemoteConnector("<result><code>1</code></result>")) {
            ExampleData.fill(app);
            withDataChecking(app);
            // Event 102 is the one the share raises, as the platformEventId in the connector call
            // shows.
            app.sync.add(SyncServerStandIn.PLATFORM_EVENT, "id", "102", "description", "Compartilhar conferência");
            app.sync.add(SyncServerStandIn.CONNECTOR, "id", "6", "description", "Imprimir", "url", printer.url(),
                    "type", "1", "returnType", "A", "successfulReturnCode", "1", "dataReceivedEncoding", "0");
            app.sync.add(SyncServerStandIn.ACTION, "id", "10", "ecaEventId", "102", "connectorId", "6");
            FinalizeActivityTest.openExampleTask(app);
            FinalizeActivityTest.fillAndSave(app);

            // While the printer app is not installed, sharing stops at the message about a missing
            // download address and the connector is never called.
            app.actionBarItem("menu_activity_check_data_lr_share_data");
            assertTrue(app.describe(), app.texts().contains("Endereço de download não informado."));
            app.tapText("Ok");
            assertTrue(printer.calls.isEmpty());

            // Registering the package with the shadow package manager is enough for the app to see
            // the printer app as installed.
            PackageInfo printerApp = new PackageInfo();
            printerApp.packageName = "me.zenromex.umovprinterandroid";
            printerApp.applicationInfo = new ApplicationInfo();
            printerApp.applicationInfo.packageName = printerApp.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(printerApp);
            app.actionBarItem("menu_activity_check_data_lr_share_data");

            // The same share action now makes one call to the connector, carrying event 102 and
            // task 901.
            assertEquals(1, printer.calls.size());
            assertTrue(printer.calls.get(0), printer.calls.get(0).contains("platformEventId=102") && printer.calls.get(0).contains("taskId=901"));
            // After sharing, the current activity historical is flagged so its execution can no
            // longer be edited.
            assertTrue(TaskExecutionManager.getInstance().getCurrentActivityHistorical().isBlockActivityTaskExecutionEdit());
        }
    }
}
