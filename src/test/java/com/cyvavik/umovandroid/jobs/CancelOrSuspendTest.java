/*
 * Covers leaving the example activity by cancelling or suspending it, and cancelling a single
 * section or an unsaved item. Each test rebuilds activity 601 with one flag,
 * showCancelMessageOnExit or canSuspendExecution, and adds a second section, Extra. It fills
 * Contato in section Dados, then uses the back key or a row's action button and answers "Sim".
 * Outcomes are read from the field historicals of section 701, the activity historicals, the
 * suspended-activity records and what the server received.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SyncServerStandIn;

/**
 * Leaving an activity by cancelling or suspending it, and cancelling a section or an item,
 * from the sections and fields screens of the example activity with a second section.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelOrSuspendTest {

    /** The example activity with the flags given and a second section "Extra", so the sections list shows. */
    private static void withSecondSection(AppDriver app, String... activityFlags) {
        // The activity is removed and re-added with the same id 601, because section 701,
        // relationship 1001 and the new section 702 all refer to that id.
        app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
        List<String> activity = new ArrayList<>(List.of("id", "601", "description", "Visita", "exhibitionOrder", "1", "alternativeId", "A601"));
        activity.addAll(List.of(activityFlags));
        // The flags go after the base pairs, for example "canSuspendExecution", "1".
        app.sync.add(SyncServerStandIn.ACTIVITY, activity.toArray(new String[0]));
        app.sync.add(SyncServerStandIn.SECTION, "id", "702", "activityId", "601", "description", "Extra",
                "alternativeId", "S702", "exhibitionOrder", "2");
        app.sync.add(SyncServerStandIn.FIELD, "id", "803", "fieldType", "A", "originalDescription", "Nota",
                "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "702", "orderIndex", "1",
                "visible", "1", "editable", "1", "alternativeId", "F803");
    }

    /**
     * Counts a section's saved answers straight from the database: 1 after Contato is saved, and 0
     * once the data is dropped.
     */
    private static int savedFieldsOfSection(long sectionId) {
        return new FieldHistoricalDAO(RuntimeEnvironment.getApplication()).retrieveBySection(sectionId).getQueryResult().size();
    }

    @Test
    public void cancelledActivityDropsWhatWasFilled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            withSecondSection(app, "showCancelMessageOnExit", "1");
            FinalizeActivityTest.openExampleTask(app);
            app.tapText("Dados");
            app.typeAfter("Contato", "Maria");
            app.tapText("Salvar");
            assertEquals("ActivitySectionsNew", app.screenName());
            assertEquals(1, savedFieldsOfSection(701));

            // With showCancelMessageOnExit, pressing back on the sections screen asks "Deseja
            // excluir?", and answering "Sim" cancels the whole activity.
            app.backKey();
            assertTrue(app.describe(), app.texts().contains("Deseja excluir?"));
            app.tapText("Sim");

            assertEquals("ActivityTasksNew", app.screenName());
            // A cancelled activity leaves no field answers and no activity historical, and nothing
            // reaches the server as HISTORICOPESQUISA.
            assertEquals(0, savedFieldsOfSection(701));
            assertTrue(new ActivityHistoricalService(RuntimeEnvironment.getApplication())
                    .retrieveByTaskAndActivityTask(901, 601).getQueryResult().isEmpty());
            assertTrue(app.sync.getReceived("HISTORICOPESQUISA").isEmpty());
        }
    }

    @Test
    public void suspendedActivityKeepsItsDataUntilItsSectionIsCancelled() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            withSecondSection(app, "canSuspendExecution", "1");
            FinalizeActivityTest.openExampleTask(app);
            app.tapText("Dados");
            app.typeAfter("Contato", "Maria");
            app.tapText("Salvar");

            // With canSuspendExecution, pressing back goes straight to the task list without
            // asking. Reopening the task then still shows the saved "Maria".
            app.backKey();
            assertEquals("ActivityTasksNew", app.screenName());
            app.tapText("Visita semanal");
            assertEquals("ActivitySectionsNew", app.screenName());
            app.tapText("Dados");
            assertTrue(app.describe(), app.texts().contains("Maria"));

            app.backKey();
            assertEquals("ActivitySectionsNew", app.screenName());
            // The row action on the sections list cancels only that section: after confirming, its
            // answers are gone but the sections screen stays open.
            app.tap("generic_list_adapter_new_list_item_action");
            assertTrue(app.describe(), app.texts().contains("Deseja excluir?"));
            app.tapText("Sim");

            assertEquals(0, savedFieldsOfSection(701));
            app.tapText("Dados");
            assertFalse(app.describe(), app.texts().contains("Maria"));
        }
    }

    @Test
    public void suspendedActivityCancelledFromTheActivitiesListDropsItsData() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            withSecondSection(app, "canSuspendExecution", "1");
            // A second activity, 602, on the same task makes the activities list show, so the
            // suspended activity can be cancelled from its own row.
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "602", "description", "Entrega", "exhibitionOrder", "2", "alternativeId", "A602");
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1003", "taskId", "901", "activityTaskId", "602",
                    "executed", "0", "finalized", "0");
            FinalizeActivityTest.openExampleTask(app);
            app.tapText("Visita");
            app.tapText("Dados");
            app.typeAfter("Contato", "Maria");
            app.tapText("Salvar");
            app.backKey();
            assertEquals("ActivityActivitiesNew", app.screenName());

            app.tapInRow("Visita", "generic_list_adapter_new_list_item_action");
            assertTrue(app.describe(), app.texts().contains("Deseja excluir?"));
            app.tapText("Sim");

            assertFalse(app.describe(), app.texts().contains("Não foi possível executar a ação."));
            // The screen name and the count are compared in one list, so a failure reports both
            // values.
            assertEquals(List.of("ActivityActivitiesNew", 0), List.of(app.screenName(), savedFieldsOfSection(701)));
            // Cancelling from the row must also clear the suspended-activity records of the
            // current task.
            assertTrue(new SuspendedActivityAndTaskService(RuntimeEnvironment.getApplication())
                    .retrieveActivitiesTaskIdsByTask(TaskExecutionManager.getInstance().getCurrentTask()).isEmpty());
        }
    }

    @Test
    public void leavingAnItemUnsavedAsksAndKeepsNothing() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            withSecondSection(app, "showCancelMessageOnExit", "1");
            FinalizeActivityTest.openExampleTask(app);
            app.tapText("Dados");
            // Contato is typed but not saved, so pressing back asks "Deseja sair sem salvar?".
            // Confirming returns to the sections screen with nothing stored for section 701.
            app.typeAfter("Contato", "Maria");

            app.backKey();
            assertTrue(app.describe(), app.texts().contains("Deseja sair sem salvar?"));
            app.tapText("Sim");

            assertEquals("ActivitySectionsNew", app.screenName());
            assertEquals(0, savedFieldsOfSection(701));
        }
    }
}
