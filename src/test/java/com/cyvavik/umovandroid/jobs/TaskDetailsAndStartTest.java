/*
 * Exercises what surrounds starting a task: the task data screen with its custom fields and map
 * link, the public link and WhatsApp message after saving an activity, the priority rule, picking
 * among several activities, the accelerated activity, and the GPS alert on entering a task's
 * radius. startWith gives each test the example data and any toggles, and each test adds or
 * replaces sync records before logIn, because only the login sync delivers them. Records are
 * replaced by calling remove and then add with the same id, so one example row gets new attributes
 * without a second copy.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SyncServerStandIn;

/**
 * The task's data screen, its map, the public link and WhatsApp message after its
 * activity; starting a task under its constraints (priority); choosing the activity to start (old
 * and LaRepublica interfaces, and the task's accelerated activity); and the alert of a task whose
 * execution radius the agent enters.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsAndStartTest {

    /** The example data, the task list showing the task's description, and the feature toggles given. */
    private static AppDriver startWith(String... featureIds) throws Exception {
        // Nothing is synced yet; each test adds its own records and parameters before logging in.
        AppDriver app = new AppDriver();
        ExampleData.fill(app);
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        return app;
    }

    @Test
    public void dataScreenShowsTheTaskAndLocationOpensTheMapAndStartsTheTask() throws Exception {
        try (AppDriver app = startWith()) {
            app.sync.setSystemParameter("showHeaderDataLocationAndTask", "1");
            app.sync.add(SyncServerStandIn.TASK_FIELD, "taskId", "901", "fieldId", "3", "label", "Observacao",
                    "value", "Levar catalogo", "showOnView", "1");
            app.sync.add(SyncServerStandIn.LOCATION_FIELD, "fieldId", "5", "label", "Endereco");
            app.sync.add(SyncServerStandIn.LOCATION_FIELD_VALUE, "locationId", "501", "fieldId", "5",
                    "value", "Rua A, 10", "valueDescription", "Rua A, 10");
            // A custom field of tasks with several values.
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD, "centralId", "52", "description", "Equipamentos", "type", "L",
                    "allowedToView", "1", "ownerEntityType", "1", "active", "1");
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD_VALUE, "centralId", "62", "customFieldId", "52", "entityType", "1",
                    "recordId", "901", "internalValue", "1", "externalValue", "Balanca");
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD_VALUE, "centralId", "63", "customFieldId", "52", "entityType", "1",
                    "recordId", "901", "internalValue", "2", "externalValue", "Freezer");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            // Tapping the row's data area opens the task's data screen instead of starting the
            // task.
            app.tapInRow("Visita semanal", "dataContainer");
            assertEquals("ActivityTaskNew", app.screenName());
            // The two values of the multi-value field are shown as one text, each value followed
            // by a newline.
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Levar catalogo", "Rua A, 10", "Balanca\nFreezer\n")));

            // The custom fields option lists the fields of several values; the one chosen shows them.
            app.menu("menu_activity_task_new_show_custom_fields");
            app.tapText("Equipamentos");
            assertEquals("ActivityCustomFieldDetailNew", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Equipamentos", "Balanca", "Freezer")));
            app.back();
            assertEquals("ActivityTaskNew", app.screenName());

            // The map button beside the street opens the location's address in a maps app.
            app.tap("tip");
            // The map is opened by an intent to another app, so it is read as the last external
            // intent and not as a screen.
            Intent map = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            // The intent's geo: query is built from the location's street, number and city.
            assertTrue(map.getDataString(), map.getDataString().startsWith("geo:?q=Rua A%2010%20Porto Alegre"));

            app.menu("menu_activity_task_new_execute");
            assertEquals("ActivityFieldsNew", app.screenName());
            // Executing from the menu makes 901 the current task.
            assertEquals(901, TaskExecutionManager.getInstance().getCurrentTask().getId());
        }
    }

    @Test
    public void finalizedTaskOffersItsPublicLinkAndSendsItsWhatsAppMessage() throws Exception {
        try (AppDriver app = startWith("1003")) {
            app.sync.setSystemParameter("urlBaseFromHistoricals", "https://historicos.example/h/");
            // The activity shares a public link of its data (share data type 3) and sends a
            // WhatsApp message, whose recipient and text are two of its fields.
            app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                    "alternativeId", "A601", "shareDataType", "3", "activityTaskTemplateType", "envio_whatsapp");
            // The two fields are the recipient and the text of the WhatsApp message, as their
            // structural functions mark them.
            ExampleData.addField(app, "803", "A", "Telefone", "structuralFunction", "whatsapp_destinatario");
            ExampleData.addField(app, "804", "A", "Mensagem", "structuralFunction", "whatsapp_conteudo");
            app.sync.remove(SyncServerStandIn.TASK, "id", "901");
            // The task token "tk901" becomes a part of the public link checked below.
            app.sync.add(SyncServerStandIn.TASK, "id", "901", "locationId", "501", "description", "Visita semanal",
                    "alternativeId", "T901", "locationDescription", "Loja Centro", "taskToken", "tk901");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Visita semanal");
            assertEquals("ActivityFieldsMD", app.screenName());
            app.typeAfter("Contato", "Maria");
            app.typeAfter("Telefone", "5551999990000");
            app.typeAfter("Mensagem", "Visita feita");
            app.tap("activityFieldsMDSaveButton");
            // "Não" answers the dialog that follows the save, and the app goes back to the task
            // list.
            app.tapText("Não");

            assertEquals("ActivityTasksMD", app.screenName());
            Intent whatsApp = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
            assertEquals("com.whatsapp", whatsApp.getPackage());
            // The phone is taken as typed and the text is URL-encoded, so "Visita feita" becomes
            // "Visita%20feita".
            assertEquals("https://api.whatsapp.com/send?phone=5551999990000&text=Visita%20feita", whatsApp.getDataString());

            // The link is the base URL followed by the task id, task token and activity id: .../h/
            // + 901/tk901/601.
            String link = "https://historicos.example/h/901/tk901/601";
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Link público", link)));
            app.tapText("Compartilhar");
            Intent chooser = app.lastExternalIntent();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual share intent, whose text is the public link.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void taskOfLowerPriorityIsRefusedWhileAHigherOneWaits() throws Exception {
        try (AppDriver app = startWith()) {
            app.sync.setSystemParameter("mustExecuteTaskByPriority", "1");
            app.sync.remove(SyncServerStandIn.TASK, "id", "901");
            // Priority 1 outranks priority 2: tapping "Inventario" (2) is refused while "Visita
            // semanal" (1) is still pending.
            app.sync.add(SyncServerStandIn.TASK, "id", "901", "locationId", "501", "description", "Visita semanal",
                    "alternativeId", "T901", "locationDescription", "Loja Centro", "priority", "1");
            app.sync.add(SyncServerStandIn.TASK, "id", "902", "locationId", "501", "description", "Inventario",
                    "alternativeId", "T902", "locationDescription", "Loja Centro", "priority", "2");
            // Task 902 needs its own activity relationship to be startable at all.
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1002", "taskId", "902",
                    "activityTaskId", "601", "executed", "0", "finalized", "0");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Inventario");
            assertTrue(app.describe(), app.texts().contains("Existe uma tarefa com prioridade maior que deve ser executada antes: Visita semanal"));
            app.tapText("Ok");
            assertEquals("ActivityTasksNew", app.screenName());
            // After the refusal no activity is left as current.
            assertNull(TaskExecutionManager.getInstance().getCurrentActivityTask());

            app.tapText("Visita semanal");
            assertEquals("ActivityFieldsNew", app.screenName());
            assertEquals(901, TaskExecutionManager.getInstance().getCurrentTask().getId());
        }
    }

    /** A second activity, "Entrega" (602), on the example task, with a section of one field "Recebedor". */
    private static void addSecondActivity(AppDriver app) {
        app.sync.add(SyncServerStandIn.ACTIVITY, "id", "602", "description", "Entrega", "exhibitionOrder", "2",
                "alternativeId", "A602");
        app.sync.add(SyncServerStandIn.SECTION, "id", "702", "activityId", "602", "description", "Recebimento",
                "alternativeId", "S702", "exhibitionOrder", "1");
        app.sync.add(SyncServerStandIn.FIELD, "id", "803", "fieldType", "A", "originalDescription", "Recebedor",
                "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "702", "orderIndex", "1",
                "visible", "1", "editable", "1", "alternativeId", "F803");
        // A second relationship on task 901 gives the task two activities to choose from.
        app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1003", "taskId", "901",
                "activityTaskId", "602", "executed", "0", "finalized", "0");
    }

    @Test
    public void taskWithTwoActivitiesListsThemAndStartsTheChosenOne() throws Exception {
        try (AppDriver app = startWith()) {
            addSecondActivity(app);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Visita semanal");
            // With two activities, tapping the task lists them instead of opening the fields.
            assertEquals("ActivityActivitiesNew", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita", "Entrega")));

            app.tapText("Entrega");
            assertEquals("ActivityFieldsNew", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Recebedor"));
            // The activity picked from the list is the one made current.
            assertEquals(602, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
        }
    }

    @Test
    public void laRepublicaListsTheActivitiesOfTheTask() throws Exception {
        try (AppDriver app = startWith("1008")) {
            // The parameter and toggle 1008 together lead to the ActivityActivitiesLR list that
            // the test asserts.
            app.sync.setSystemParameter("viewTaskTypeLR", "8");
            addSecondActivity(app);
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Visita semanal");
            assertEquals("ActivityActivitiesLR", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Visita", "Entrega")));

            app.tapText("Entrega");
            assertEquals("ActivityFieldsMD", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Recebedor"));
            assertEquals(602, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
        }
    }

    @Test
    public void acceleratedActivityOfTheTaskStartsWithoutTheList() throws Exception {
        try (AppDriver app = startWith()) {
            addSecondActivity(app);
            app.sync.remove(SyncServerStandIn.TASK, "id", "901");
            app.sync.add(SyncServerStandIn.TASK, "id", "901", "locationId", "501", "description", "Visita semanal",
                    "alternativeId", "T901", "locationDescription", "Loja Centro", "acceleratedActivityTaskId", "602");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tapText("Visita semanal");
            assertEquals("ActivityFieldsNew", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Recebedor"));
            assertEquals(602, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
        }
    }

    @Test
    public void enteringTheTaskRadiusAlertsAgainAfterLeavingAndStartsItsActivity() throws Exception {
        try (AppDriver app = startWith()) {
            // Every simulated fix below has an accuracy of 8, under the 50 set here as the minimal
            // coordinate precision.
            app.sync.setSystemParameter("gpsTrackingTimeInterval", "5");
            app.sync.setSystemParameter("gpsTrackingMinimalCoordinatePrecision", "50");
            app.sync.remove(SyncServerStandIn.LOCATION, "centralId", "501");
            // The location is replaced so that it carries the coordinates from which distances to
            // the agent are measured.
            app.sync.add(SyncServerStandIn.LOCATION, "centralId", "501", "alternativeId", "L501", "description", "Loja Centro",
                    "street", "Rua A", "streetNumber", "10", "city", "Porto Alegre", "geoCoordinate", "-30.0346,-51.2177");
            app.sync.remove(SyncServerStandIn.TASK, "id", "901");
            app.sync.add(SyncServerStandIn.TASK, "id", "901", "locationId", "501", "description", "Visita semanal",
                    "alternativeId", "T901", "locationDescription", "Loja Centro", "locationAddress", "Rua A, 10");
            // The task's execution radius (a structural custom field of tasks) is 200 m, and its
            // activity "Chegada" asks to be executed on entering it.
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD, "centralId", "51", "description", "Raio", "type", "N",
                    "ownerEntityType", "1", "structural", "1", "structuralFunction", "raio_execucao", "active", "1");
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD_VALUE, "centralId", "61", "customFieldId", "51", "entityType", "1",
                    "recordId", "901", "internalValue", "200", "externalValue", "200");
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "602", "description", "Chegada", "exhibitionOrder", "2",
                    "alternativeId", "A602", "activityTaskTemplate", "1", "activityTaskTemplateType", "execucao_raio_alert");
            app.sync.add(SyncServerStandIn.SECTION, "id", "702", "activityId", "602", "description", "Chegada",
                    "alternativeId", "S702", "exhibitionOrder", "1");
            app.sync.add(SyncServerStandIn.FIELD, "id", "803", "fieldType", "A", "originalDescription", "Responsavel",
                    "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "702", "orderIndex", "1",
                    "visible", "1", "editable", "1", "alternativeId", "F803");
            app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1003", "taskId", "901",
                    "activityTaskId", "602", "executed", "0", "finalized", "0");
            // Services are started before the login so that location updates are handled once the
            // task list is shown.
            app.runServices();
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            // The location disclosure shown after the login must be passed to reach the task list.
            app.tap("activity_location_disclosure_continue");
            assertEquals("ActivityTasksNew", app.screenName());

            // Far away (about 1.7 km): no alert.
            LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // A latitude difference of 0.0154 degrees is about 1.7 km, far outside the 200 m
            // radius.
            shadowOf(locationManager).simulateLocation(location(-30.0500, -51.2177, 0));
            app.settle();
            assertEquals("ActivityTasksNew", app.screenName());

            // About 50 m from the store: the alert offers the activity.
            shadowOf(locationManager).simulateLocation(location(-30.0350, -51.2180, 6000));
            app.settle();
            assertEquals("ActivityTaskGPSExecutionAlert", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList("Você chegou a \"Visita semanal\"",
                    "Deseja executar a atividade \"Chegada\" em Rua A, 10?")));

            // Declined, the alert closes; it comes again only after the agent leaves and returns.
            app.tapText("Não");
            assertEquals("ActivityTasksNew", app.screenName());
            // This fix is about 29 m away, still inside, so no new alert is shown after the one
            // just declined.
            shadowOf(locationManager).simulateLocation(location(-30.0348, -51.2179, 12000));
            app.settle();
            assertEquals("ActivityTasksNew", app.screenName());
            // Leaving the radius and returning is what allows the alert again.
            shadowOf(locationManager).simulateLocation(location(-30.0500, -51.2177, 18000));
            app.settle();
            shadowOf(locationManager).simulateLocation(location(-30.0350, -51.2180, 24000));
            app.settle();
            assertEquals("ActivityTaskGPSExecutionAlert", app.screenName());
            // Accepting starts activity 602 of task 901, with its field shown.
            app.tapText("Sim");

            assertEquals("ActivityFieldsNew", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Responsavel"));
            assertEquals(901, TaskExecutionManager.getInstance().getCurrentTask().getId());
            assertEquals(602, TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
        }
    }

    /**
     * The fix gets a wall-clock time and an elapsed-realtime offset of the same number of
     * milliseconds, so a larger offset makes a later fix; the tests space their fixes 6 s apart.
     */
    private static Location location(double latitude, double longitude, long millisLater) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis() + millisLater);
        // Elapsed realtime is in nanoseconds, so the millisecond offset is multiplied by 1000000,
        // written as a long so the product cannot overflow an int.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + millisLater * 1000000L);
        return location;
    }
}
