package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.MediaServerStandIn;

/**
 * The queries of the side menu: the online query of the agent's executions, listed, and
 * the result of one fetched from its share address.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineQueryTest {

    @Test
    public void queriesListTheExecutionsAndShareShowsTheFetchedResult() throws Exception {
        try (AppDriver app = new AppDriver(); MediaServerStandIn files = MediaServerStandIn.start()) {
            ExampleData.fill(app);
            // addFile returns the address at which the share will fetch the XML result.
            String shareUrl = files.addFile("execucao.xml",
                    "<result><message>Visita registrada</message></result>".getBytes(StandardCharsets.UTF_8));
            // Setting showQueriesButton to "1" makes the queries entry appear in the drawer.
            app.sync.setSystemParameter("showQueriesButton", "1");
            // The agent's query goes with no location: "CONSULTAANALITICA=" and an empty description.
            app.sync.addOnlineQuery("CONSULTAANALITICA=^*", "listaExecucoes",
                    List.of(List.of("Visita 01/05/2024", "901", "tk901", "601", shareUrl),
                            List.of("Visita 02/05/2024", "901", "tk901", "601", "")));
            // Each row holds a description, the task 901, a task code, the activity 601 and a
            // share address, which is empty in the second row.
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Consultas");
            assertEquals("ActivityOnlineQueryListNew", app.screenName());
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Visita 01/05/2024", "Visita 02/05/2024")));
            // Only the execution with a share address offers sharing.
            assertEquals(1, countShown(app));

            // Only one share button is shown, so this tap fetches the first execution's file and
            // shows its message.
            app.tap("queryShare");
            assertTrue(app.texts().toString(), app.texts().contains("Visita registrada"));
        }
    }

    /**
     * Counts the list's child rows whose share button is shown; only rows currently laid out as
     * children are counted.
     */
    private static int countShown(AppDriver app) {
        android.view.ViewGroup list = app.current().findViewById(com.cyvavik.reatop.R.id.onlineQueryList);
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(com.cyvavik.reatop.R.id.queryShare).isShown()) {
                shown++;
            }
        }
        return shown;
    }
}
