/*
 * Checks that tapping a row of the agent's online query opens the browser at an address built from
 * a system parameter and that row's values. The test fills the example data, turns on the queries
 * button, sets the historicals base and registers one result row. It then logs in, goes through
 * the drawer to "Consultas" and on to the row, and inspects the last intent the app sent outside
 * itself.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.host.ShadowBitmapFactoryAsOnDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * An execution listed by the agent's query opens at its public address (the historicals'
 * base, task, task token, activity and the environment's language) in the browser's tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapFactoryAsOnDevice.class)
public class AnaliticalQueryTest {

    @Test
    public void executionOpensItsPublicAddress() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.setSystemParameter("showQueriesButton", "1");
            app.sync.setSystemParameter("urlBaseFromHistoricals", "https://historicos.example/publico/");
            // The row's second to fourth values are the task 901, its token tk901 and the activity
            // 601, and the expected address takes them as path segments.
            app.sync.addOnlineQuery("CONSULTAANALITICA=^*", "listaExecucoes",
                    List.of(List.of("Visita 01/05/2024", "901", "tk901", "601", "")));
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Consultas");
            app.tapText("Visita 01/05/2024");

            assertEquals("ActivityOnlineQueryListNew", app.screenName());
            Intent tab = app.lastExternalIntent();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            // The address is the configured base, then 901, tk901 and 601 joined by slashes, then
            // locale=pt_BR as the query. Changing the base parameter or the order of the row's
            // values changes this string.
            assertEquals("https://historicos.example/publico/901/tk901/601?locale=pt_BR", tab.getDataString());
        }
    }
}
