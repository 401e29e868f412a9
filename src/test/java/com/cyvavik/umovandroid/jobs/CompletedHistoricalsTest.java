/*
 * Lists an execution saved without syncing on the pending historicals screen, which the system
 * parameter showPendingHistoricalsToDelete turns on, and deletes it there. Trying to delete with
 * nothing selected is refused. After the item is selected and the deletion confirmed, the app
 * returns to the tasks, and a manual sync then sends no execution and no field.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The executions not sent yet, listed from the side menu, where the agent may delete them
 * so that they are never sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletedHistoricalsTest {

    @Test
    public void pendingExecutionIsListedAndDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Set before logging in, like the rest of the sync data, so the drawer offers the
            // pending list.
            app.sync.setSystemParameter("showPendingHistoricalsToDelete", "1");
            ManualSyncTest.logIn(app);
            ManualSyncTest.executeVisitWithoutSyncing(app, "Maria");

            app.openDrawer();
            app.tapText("Históricos pendentes de envio");
            assertEquals("ActivityCompletedHistoricals", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("Visita"));

            app.menu("deleteCompletedHistoricals");
            // Deleting with no checkbox ticked only shows this message, and Ok leaves the list as
            // it was.
            assertTrue(app.texts().toString(), app.texts().contains("Selecione ao menos uma atividade para excluir."));
            app.tapText("Ok");

            app.tap("completed_historicals_adapter_item_checkbox");
            app.menu("deleteCompletedHistoricals");
            assertTrue(app.texts().toString(), app.texts().contains("Confirma a exclusão das atividades selecionadas?"));
            app.tapText("Sim");
            assertEquals("ActivityTasksNew", app.screenName());

            // The sync after the deletion shows that nothing deleted is still queued, because both
            // received tables stay empty.
            app.menu("menuSync");
            assertEquals(0, app.sync.getReceived("HISTORICOPESQUISA").size());
            assertEquals(0, app.sync.getReceived("HISTORICOCAMPO").size());
        }
    }
}
