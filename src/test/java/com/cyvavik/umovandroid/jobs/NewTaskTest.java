package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.SyncServerStandIn;

/**
 * Creating a task from the task list, at a location searched on the central server or at
 * a new location the agent registers; the server creates it and the next sync brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest {

    @Test
    public void taskAtASearchedLocationWithTheChosenActivityIsCreatedOnTheServerAndListed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Location 502 exists only on the server, so the app can find it only through the
            // search.
            app.sync.add(SyncServerStandIn.LOCATION, "centralId", "502", "alternativeId", "L502",
                    "description", "Deposito Norte", "street", "Rua B", "streetNumber", "20", "city", "Canoas");
            // The agent chooses the activities of a new task (source 4) among the enabled ones.
            app.sync.setSystemParameter("activitiesSourceForNewTasks", "4");
            // Activity 602 joins the example's 601, and both are enabled, so the activity screen
            // offers a choice.
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "602", "description", "Entrega", "exhibitionOrder", "2",
                    "alternativeId", "A602");
            app.sync.add(SyncServerStandIn.ENABLED_ACTIVITY, "id", "601", "description", "Visita");
            app.sync.add(SyncServerStandIn.ENABLED_ACTIVITY, "id", "602", "description", "Entrega");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.menu("menuAddTaskAndAddLocation");
            app.tapText("Incluir tarefa");
            assertEquals("ActivityCreateNewTaskNew", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Pesquisar por", "Completa")));
            // Typing the lower-case "norte" after the location label must still find "Deposito
            // Norte".
            app.typeAfter("Descrição do local", "norte");
            // A single match leads straight to the confirmation screen.
            app.tap("search_clickable_container");

            assertEquals("ActivityConfirmAddNewTaskNew", app.screenName());
            // The location is shown as its alternativeId, a dash, and its description.
            assertTrue(app.describe(), app.texts().contains("L502 - Deposito Norte"));
            app.menu("menu_activity_confirm_add_new_task_new_ok");

            assertEquals("ActivityNewTaskActivitiesNew", app.screenName());
            // The same menu id confirms on this screen too; confirming with nothing chosen must
            // raise the warning.
            app.menu("menu_activity_confirm_add_new_task_new_ok");
            assertTrue(app.describe(), app.texts().contains("Selecione pelo menos uma atividade."));
            app.tapText("Ok");
            // Choosing "Entrega" selects activity 602, which the confirmation row must carry.
            app.tapText("Entrega");
            app.menu("menu_activity_confirm_add_new_task_new_ok");

            assertEquals("ActivityTasksNew", app.screenName());
            List<List<String>> confirmations = app.sync.getReceived("CONFIRMACAONOVATAREFA");
            assertEquals(1, confirmations.size());
            // Column 0 of the confirmation is the location's centralId 502, and column 8 the
            // chosen activity 602.
            assertEquals("502", confirmations.get(0).get(0));
            assertEquals("602", confirmations.get(0).get(8));
            // The task the server created comes back and is listed beside the example task.
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita semanal", "Deposito Norte")));
        }
    }

    @Test
    public void newLocationNeedsItsMandatoryFieldThenGetsATask() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Three location fields are defined, and only field 2, "Nome do local", is mandatory.
            app.sync.add(SyncServerStandIn.LOCATION_FIELD, "fieldId", "2", "label", "Nome do local", "mandatory", "1");
            app.sync.add(SyncServerStandIn.LOCATION_FIELD, "fieldId", "5", "label", "Rua", "mandatory", "0");
            app.sync.add(SyncServerStandIn.LOCATION_FIELD, "fieldId", "17", "label", "Cidade", "mandatory", "0");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.menu("menuAddTaskAndAddLocation");
            app.tapText("Incluir tarefa");
            app.tapText("Criar novo local");
            assertEquals("ActivityLocationEditNew", app.screenName());
            app.typeAfter("Rua", "Rua C");
            // Confirming with the mandatory field empty keeps the edit screen open and names the
            // missing field.
            app.menuText("Ok");
            assertEquals("ActivityLocationEditNew", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Preencha o campo obrigatório a seguir:\nNome do local"));
            // No location data has been sent while the mandatory field is empty.
            assertTrue(app.sync.getReceived("HISTORICODADOSLOCAL").isEmpty());
            // The warning must be dismissed before the fields can be typed again.
            app.tapText("Ok");

            app.typeAfter("Nome do local", "Mercado Sul");
            app.typeAfter("Cidade", "Canoas");
            app.menuText("Ok");
            assertEquals("ActivityConfirmAddNewTaskNew", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Mercado Sul"));
            app.menu("menu_activity_confirm_add_new_task_new_ok");

            assertEquals("ActivityTasksNew", app.screenName());
            assertEquals(1, app.sync.getReceived("HISTORICODADOSLOCAL").size());
            // Index 1 is read because the new location is taken to be the second location in the
            // server's list.
            java.util.Map<String, String> location = app.sync.getRecords(SyncServerStandIn.LOCATION).get(1);
            assertEquals("Mercado Sul", location.get("description"));
            assertEquals("Rua C", location.get("street"));
            // The centralId the server gave the new location must be the location sent in the task
            // confirmation.
            assertEquals(location.get("centralId"), app.sync.getReceived("CONFIRMACAONOVATAREFA").get(0).get(0));
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita semanal", "Mercado Sul")));
        }
    }
}
