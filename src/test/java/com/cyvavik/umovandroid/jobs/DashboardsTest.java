/*
 * Puts two dashboards of type 1 into the sync data, turns showDashboards on, logs in and opens the
 * Painéis entry of the drawer. The list screen must show both descriptions. Tapping one opens the
 * dashboard screen, whose WebView, read through its shadow, must have last loaded that dashboard's
 * url.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.SyncServerStandIn;

/** The dashboards of the side menu, as the sync brought them, each opened in its page. */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest {

    @Test
    public void dashboardsFromTheSyncAreListedAndOneOpensItsPage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Set before logIn, together with the dashboards, so that all of it arrives with the
            // login's sync.
            app.sync.setSystemParameter("showDashboards", "1");
            app.sync.add(SyncServerStandIn.DASHBOARD, "id", "1", "description", "Vendas do mês", "type", "1",
                    "url", "https://paineis.example/vendas");
            app.sync.add(SyncServerStandIn.DASHBOARD, "id", "2", "description", "Visitas da semana", "type", "1",
                    "url", "https://paineis.example/visitas");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Painéis");
            assertEquals("ActivityDashboardsNew", app.screenName());
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Vendas do mês", "Visitas da semana")));

            // The second dashboard is tapped, so the url check shows the page follows the tapped
            // item and not the first one listed.
            app.tapText("Visitas da semana");
            assertEquals("ActivityDashboardNew", app.screenName());
            // The shadow of the WebView records the last url it was asked to load, so the check
            // needs no network.
            WebView page = app.current().findViewById(com.cyvavik.reatop.R.id.dashboardWebview);
            assertEquals("https://paineis.example/visitas", shadowOf(page).getLastLoadedUrl());
        }
    }
}
