package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.host.ShadowBitmapFactoryAsOnDevice;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.GraphQlServerStandIn;
import stubs.server.ManagementPanelStandIn;
import stubs.server.SyncServerStandIn;

/**
 * The management panel of the side menu, opened with an authorization code of the
 * agent's, in the browser's tab or in the app's web view; and the last executions of an activity
 * on the dashboard, one of which brings its answers (from the GraphQL server) into the execution.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapFactoryAsOnDevice.class)
public class ManagementPanelTest {

    private static AppDriver logInWithPanel(ManagementPanelStandIn panel, AppDriver app, String... featureIds) {
        ExampleData.fill(app);
        app.sync.setSystemParameter("managementPanelUrl", panel.getUrl());
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        panel.addExecution(3001, 501, 601, "Visita de 01/05");
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        app.openDrawer();
        app.tapText("Painel de gestão");
        return app;
    }

    /** The answers stored, by field id. */
    private static Map<Long, String> answers() {
        // A TreeMap keeps the field ids ascending, so toString gives the same text on every run
        // and can be compared with a literal; a second answer for the same field replaces the
        // first.
        Map<Long, String> answers = new TreeMap<>();
        for (FieldHistorical historical : new FieldHistoricalService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult()) {
            answers.put(historical.getFieldId(), historical.getValue());
        }
        return answers;
    }

    @Test
    public void executionChosenOnTheDashboardBringsItsAnswersIntoTheExecution() throws Exception {
        try (AppDriver app = new AppDriver(); ManagementPanelStandIn panel = ManagementPanelStandIn.start(app.auth);
             GraphQlServerStandIn graphql = GraphQlServerStandIn.start()) {
            ExampleData.fill(app);
            new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().setGraphqlUrl(graphql.getUrl());
            app.sync.setSystemParameter("managementPanelUrl", panel.getUrl());
            // The example activity 601 is removed and added again with showExecutionsOnDashboard
            // set, so the activity opened below offers its last executions.
            app.sync.remove(SyncServerStandIn.ACTIVITY, "id", "601");
            app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                    "alternativeId", "A601", "showExecutionsOnDashboard", "1");
            panel.addExecution(3001, 501, 601, "Visita de 01/05");
            // This execution differs from 3001 only in its id, its second argument and its
            // description, and the dashboard assertion requires it to stay off the list shown.
            panel.addExecution(3002, 502, 601, "Visita de outra loja");
            // The history for execution 3001 holds Maria for field 801 and 12 for field 802, the
            // values later expected in storage and on the fields screen.
            graphql.addHistory(0, 3001, Map.of("id", 3001, "taskId", 901, "activityId", 601, "fieldValues",
                    List.of(Map.of("sectionId", 701, "itemId", 0, "sectionFieldId", 801, "value", "Maria"),
                            Map.of("sectionId", 701, "itemId", 0, "sectionFieldId", 802, "value", "12"))));
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            app.tapText("Visita semanal");
            // An activity that shows its executions keeps the list of its one section.
            assertEquals("ActivitySectionsNew", app.screenName());

            app.menuText("Últimas execuções");
            assertEquals("ActivityExecutionsOnDashboard", app.screenName());
            AppDriver.WebPage page = app.fetchPage(app.webViewUrl("dashboardWebView"));
            // Only the executions of this activity at this location are listed.
            assertTrue(page.text, page.text.contains("Visita de 01/05") && !page.text.contains("outra loja"));
            // The first href in the dashboard page is taken as the link to the listed execution;
            // the find assertion fails the test if the page has none.
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page.text);
            assertTrue(page.text, link.find());

            // Once the web view goes to that link, the answers of 3001 are expected in storage and
            // the fields screen is expected to be open.
            app.webViewGoesTo("dashboardWebView", link.group(1));
            assertEquals("{801=Maria, 802=12}", answers().toString());
            // The execution goes on in its one section, with the answers brought.
            assertEquals("ActivityFieldsNew", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(List.of("Maria", "12")));
        }
    }

    @Test
    public void panelOpensInTheBrowserTabWithTheAgentsCode() throws Exception {
        try (AppDriver app = new AppDriver(); ManagementPanelStandIn panel = ManagementPanelStandIn.start(app.auth)) {
            // Feature 1031 offers the panel in the side menu.
            logInWithPanel(panel, app, "1031");

            // With only feature 1031, the panel opens through an external view intent whose data
            // is the panel URL carrying the authorization code.
            Intent tab = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertTrue(tab.getDataString(), tab.getDataString().startsWith(panel.getUrl() + "/dashboard?authorization="));
            AppDriver.WebPage page = app.fetchPage(tab.getDataString());
            assertEquals(200, page.status);
            assertTrue(page.text, page.text.contains("Painel de gestão - demo") && page.text.contains("3001 - Visita de 01/05"));
            // The code is good once.
            assertEquals(401, app.fetchPage(tab.getDataString()).status);
        }
    }

    @Test
    public void panelOpensInTheAppsWebView() throws Exception {
        try (AppDriver app = new AppDriver(); ManagementPanelStandIn panel = ManagementPanelStandIn.start(app.auth)) {
            // Feature 1054 loads the panel in the app's own web view.
            logInWithPanel(panel, app, "1031", "1054");

            assertEquals("ActivityManagementPanel", app.screenName());
            String url = app.webViewUrl("managementPanelWebview");
            // In the web view the URL also ends with a client parameter after the authorization
            // code.
            assertTrue(url, url.startsWith(panel.getUrl() + "/dashboard?authorization=") && url.endsWith("&client=demo"));
            AppDriver.WebPage page = app.fetchPage(url);
            assertEquals(200, page.status);
            // The page names the agent the code was issued for.
            assertTrue(page.text, page.text.contains("<p id=\"agent\">agent</p>"));
        }
    }
}
