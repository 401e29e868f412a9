/*
 * Drives the app through the sections screen of the example task's activity, once for each of
 * three interfaces picked by synced feature toggles (none, 1003, 1008), and checks both the
 * screens reached and what was stored. withTwoSections builds the data and logs in,
 * refusedThenSaved walks a refused save of the mandatory field and then a corrected one, and
 * answers and isComplete read the stored answers and the completion state after the taps. Each
 * test owns its AppDriver and closes it through try-with-resources.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import stubs.server.SyncServerStandIn;

/**
 * The sections of the activity started from the task list, in the three interfaces the
 * synced feature toggles choose (old UI list, material design list, LaRepublica sections and
 * conference): a section executed from the list keeps its answers and shows as done, also after
 * its first save was refused, and cancelling it drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /** The example data with a second section, "Extra", whose one field shows on the conference. */
    static AppDriver withTwoSections(String... featureIds) throws Exception {
        // The driver is returned open, so the caller must close it, as each test does with
        // try-with-resources.
        AppDriver app = new AppDriver();
        ExampleData.fill(app);
        // Section 702 hangs on activity 601 with exhibition order 2, so it lists after "Dados".
        // Its field 803 has acceptNull "0", which is why its first save without a value is
        // refused.
        app.sync.add(SyncServerStandIn.SECTION, "id", "702", "activityId", "601", "description", "Extra",
                "alternativeId", "S702", "exhibitionOrder", "2");
        app.sync.add(SyncServerStandIn.FIELD, "id", "803", "fieldType", "A", "originalDescription", "Obs",
                "fieldSize", "50", "acceptNull", "0", "page", "1", "sectionId", "702", "orderIndex", "1",
                "visible", "1", "editable", "1", "alternativeId", "F803", "showAtCheckData", "1");
        // Toggles must be added before logIn, because the login sync is what delivers them to the
        // app.
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        // With two sections on the activity, tapping the task lands on a sections screen, which
        // each test asserts as its first step.
        app.tapText("Visita semanal");
        return app;
    }

    /** The answers stored for the section, by field id. */
    static Map<Long, String> answers(long sectionId) {
        // A TreeMap keeps the keys in field id order, so toString gives a stable string such as
        // {801=Maria, 802=12} whatever order the rows come back in. A field id seen twice keeps
        // the value read last.
        Map<Long, String> answers = new TreeMap<>();
        // Reads every stored historical and keeps those of the one section; with none stored the
        // map stays empty, which the cancel checks rely on.
        for (FieldHistorical historical : new FieldHistoricalService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult()) {
            if (historical.getSectionId() == sectionId) {
                answers.put(historical.getFieldId(), historical.getValue());
            }
        }
        return answers;
    }

    static boolean isComplete(long sectionId) {
        for (Section section : TaskExecutionManager.getInstance().getCurrentSections()) {
            if (section.getId() == sectionId) {
                return section.isComplete();
            }
        }
        // An id missing from the current sections fails the test here instead of counting as
        // incomplete.
        throw new AssertionError("no section " + sectionId);
    }

    /** The first save of "Extra" without its mandatory "Obs" is refused; corrected, it saves. */
    static void refusedThenSaved(AppDriver app, String saveButton) {
        app.tap(saveButton);
        // The dialog must show the field's name, which proves the empty mandatory field is what
        // blocked the save.
        assertTrue(app.describe(), app.texts().contains("Campo obrigatório: Obs"));
        // Dismissing the dialog first is needed so the typing reaches the form and not the dialog.
        app.tapText("Ok");
        app.typeAfter("Obs", "porta fechada");
        // The second save is not checked here; callers confirm it by the screen they land on and
        // the stored answers.
        app.tap(saveButton);
    }

    @Test
    public void oldUiExecutesASectionFromTheListAndCancelsIt() throws Exception {
        try (AppDriver app = withTwoSections()) {
            assertEquals("ActivitySectionsNew", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Dados", "Extra")));
            app.tapText("Extra");
            // "Extra" is saved first, so that both sections hold answers before the cancel.
            refusedThenSaved(app, "component_button_ok_container");

            app.tapText("Dados");
            assertEquals("ActivityFieldsNew", app.screenName());
            app.typeAfter("Contato", "Maria");
            app.typeAfter("Quantidade", "12");
            app.tap("component_button_ok_container");

            assertEquals("ActivitySectionsNew", app.screenName());
            // Both fields of "Dados" were typed, so the map lists 801 and 802 in id order.
            assertEquals("{801=Maria, 802=12}", answers(701).toString());
            assertEquals("{803=porta fechada}", answers(702).toString());
            assertTrue(isComplete(701) && isComplete(702));

            // The cancel icon shows on the row of the section with answers.
            app.tap("generic_list_adapter_new_list_item_action");
            assertTrue(app.describe(), app.texts().contains("Deseja excluir?"));
            app.tapText("Sim");
            assertEquals("ActivitySectionsNew", app.screenName());
            // After "Sim" the answers of 701 are gone and the section no longer counts as
            // complete.
            assertTrue(answers(701).isEmpty());
            assertFalse(isComplete(701));
        }
    }

    @Test
    public void materialDesignListGoesFromSectionToSection() throws Exception {
        try (AppDriver app = withTwoSections("1003")) {
            assertEquals("ActivitySectionsMD", app.screenName());

            app.tapText("Dados");
            assertEquals("ActivityFieldsMD", app.screenName());
            app.typeAfter("Contato", "Maria");
            // Only "Contato" is typed here, yet the save is accepted and returns to the list.
            app.tap("activityFieldsMDSaveButton");
            assertEquals("ActivitySectionsMD", app.screenName());

            app.tapText("Extra");
            assertEquals("ActivityFieldsMD", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Obs"));
            app.typeAfter("Obs", "porta fechada");
            app.tap("activityFieldsMDSaveButton");

            assertEquals("ActivitySectionsMD", app.screenName());
            // "Quantidade" was left empty, so only field 801 appears in the map.
            assertEquals("{801=Maria}", answers(701).toString());
            assertEquals("{803=porta fechada}", answers(702).toString());
            assertTrue(isComplete(701) && isComplete(702));
        }
    }

    @Test
    public void laRepublicaShowsTheCollectedAnswersUnderTheSectionAndDeletesThem() throws Exception {
        try (AppDriver app = withTwoSections("1008")) {
            assertEquals("ActivitySectionsAndConference", app.screenName());

            app.tapText("Extra");
            assertEquals("ActivityFieldsMD", app.screenName());
            refusedThenSaved(app, "activityFieldsMDSaveButton");

            assertEquals("ActivitySectionsAndConference", app.screenName());
            // Right after the save, the answer is stored but not yet shown under its section;
            // "Expandir tudo" is what reveals it.
            assertFalse(app.texts().contains("porta fechada"));
            app.menuText("Expandir tudo");
            assertTrue(app.describe(), app.texts().contains("porta fechada"));

            app.tapText("Excluir");
            app.tapText("Sim");
            assertEquals("ActivitySectionsAndConference", app.screenName());
            // Deleting from the expanded section removes the stored answers of 702 as well as the
            // shown text.
            assertTrue(answers(702).isEmpty());
            assertFalse(app.texts().contains("porta fechada"));
        }
    }
}
