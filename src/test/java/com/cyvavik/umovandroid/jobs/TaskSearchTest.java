/*
 * Adds a second task, 902 "Inventario" at location L502 "Deposito Norte", beside the example task
 * 901. Every search then has one task to find and one to leave out. The text searches run in the
 * material design list and check which descriptions remain on screen. The barcode, NFC and
 * old-interface searches end with one task opened, checked through the current task id of
 * TaskExecutionManager. Barcode reading depends on Robolectric's shadow package manager reporting
 * the scanner package as installed, and on the driver handing a scan result back.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.SyncServerStandIn;

/**
 * Searching the tasks by text, on the chosen fields, by a read barcode (material design
 * interface), and from the old interface's search bar, whose found task starts at once.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSearchTest {

    /** The example data and a second task, "Inventario", at location L502 "Deposito Norte". */
    private static AppDriver startWith(String... featureIds) throws Exception {
        AppDriver app = new AppDriver();
        ExampleData.fill(app);
        // The location must exist for the task's locationId 502 to point to. Its alternativeId
        // "L502" is what the field-restricted search and the barcode match.
        app.sync.add(SyncServerStandIn.LOCATION, "centralId", "502", "alternativeId", "L502",
                "description", "Deposito Norte", "street", "Rua B", "streetNumber", "20", "city", "Canoas");
        app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "502", "description", "Inventario",
                "alternativeId", "T902", "locationDescription", "Deposito Norte", "locationAlternativeId", "L502");
        // Ties task 902 to activity 601 with executed and finalized at 0. Picking 902 therefore
        // opens the fields screen, as the barcode and old-interface tests assert.
        app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1002", "taskId", "902",
                "activityTaskId", "601", "executed", "0", "finalized", "0");
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        return app;
    }

    /**
     * Toggle id under which the login lands on ActivityTasksMD, as asserted after the back key.
     */
    private static final String MATERIAL_DESIGN = "1003";

    @Test
    public void searchByTextShowsTheMatchingTaskAndBackClearsTheSearch() throws Exception {
        try (AppDriver app = startWith(MATERIAL_DESIGN)) {
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita semanal", "Inventario")));

            app.menu("menuSearchTask");
            // "norte" in lower case matches "Deposito Norte", so the match ignores case. The
            // result header echoes the query, and task 901 drops out.
            app.type("searchValue", "norte");
            app.pressEnter("searchValue");
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Resultado da busca por 'norte'", "Inventario")));
            assertFalse(app.describe(), app.texts().contains("Visita semanal"));

            // Back leaves the result view and restores the full list of both tasks on the same
            // screen.
            app.backKey();
            assertEquals("ActivityTasksMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita semanal", "Inventario")));
        }
    }

    @Test
    public void searchLooksOnlyInTheChosenFieldsAndOneFieldMustStay() throws Exception {
        try (AppDriver app = startWith(MATERIAL_DESIGN)) {
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            app.menu("menuSearchTask");
            app.tap("searchItemsSettings");
            // Tapping the option unchecks "Descrição do local", and saving closes the settings
            // dialog.
            app.tapText("Descrição do local");
            app.tapText("Salvar");
            assertFalse(app.describe(), app.texts().contains("Configurações da busca"));

            app.type("searchValue", "norte");
            app.pressEnter("searchValue");
            // Without the location description among the fields, "norte" now finds nothing,
            // although it matched in the first test.
            assertTrue(app.describe(), app.texts().contains("Nenhum resultado para 'norte'"));

            app.menu("menuSearchTask");
            // "l502" still matches the location identifier "L502" regardless of case, so only task
            // 902 is listed.
            app.type("searchValue", "l502");
            app.pressEnter("searchValue");
            assertTrue(app.describe(), app.texts().contains("Inventario"));
            assertFalse(app.describe(), app.texts().contains("Visita semanal"));

            app.menu("menuSearchTask");
            app.tap("searchItemsSettings");
            // Unchecking these four leaves no field chosen, so saving is refused with the asserted
            // message.
            for (String field : new String[] {"Identificador do local", "Endereço do local", "Observação da tarefa", "Razão social do local"}) {
                app.tapText(field);
            }
            app.tapText("Salvar");
            assertTrue(app.describe(), app.texts().contains("Selecione pelo menos um critério."));
        }
    }

    @Test
    public void aReadBarcodeIsSearchedAndItsOnlyTaskStarts() throws Exception {
        try (AppDriver app = startWith()) {
            // The device has the barcode reader app.
            PackageInfo reader = new PackageInfo();
            // Uses the package whose SCAN action is expected once the barcode button is tapped.
            reader.packageName = "com.google.zxing.client.android";
            reader.applicationInfo = new android.content.pm.ApplicationInfo();
            reader.applicationInfo.packageName = reader.packageName;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.actionBarItem("menuSearchTask");
            app.tap("search_layout_barcode");
            assertEquals("com.google.zxing.client.android.SCAN", app.lastExternalIntent().getAction());
            // The scan result "L502" is the location identifier of task 902.
            app.returnFromExternal(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "L502"));

            // A scan with a single match skips the result list and opens that task's fields at
            // once.
            assertEquals("ActivityFieldsNew", app.screenName());
            assertEquals(902, TaskExecutionManager.getInstance().getCurrentTask().getId());
        }
    }

    @Test
    public void aReadNfcTagIsSearched() throws Exception {
        try (AppDriver app = startWith()) {
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.actionBarItem("menuSearchTask");
            app.tap("search_layout_nfc");
            assertEquals("WaitingNFCActivity", app.screenName());
            // The tag carries "Loja Centro", the example task's location, so task 901 is opened.
            app.touchNfcTag("Loja Centro");

            assertEquals("ActivityFieldsNew", app.screenName());
            assertEquals(901, TaskExecutionManager.getInstance().getCurrentTask().getId());
        }
    }

    @Test
    public void oldInterfaceSearchListsTheFoundTasksAndStartsThePickedOne() throws Exception {
        try (AppDriver app = startWith()) {
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityTasksNew", app.screenName());

            app.actionBarItem("menuSearchTask");
            // "e" occurs in both "Visita semanal" and "Inventario", so both are listed, and
            // tapping "Inventario" picks task 902.
            app.type("search_layout_value", "e");
            app.pressEnter("search_layout_value");
            app.tapText("Inventario");
            assertEquals("ActivityFieldsNew", app.screenName());
            assertEquals(902, TaskExecutionManager.getInstance().getCurrentTask().getId());
        }
    }
}
