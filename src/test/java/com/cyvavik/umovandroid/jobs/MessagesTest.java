package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.SyncServerStandIn;

/** The messages of the side menu of the tasks screen, read and answered. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Adds a message from sender agent 5, "Central"; notCanReply "0" lets it be answered and "1"
     * forbids a reply.
     */
    private static void addMessage(AppDriver app, String id, String text, String notCanReply) {
        app.sync.add(SyncServerStandIn.MESSAGE, "id", id, "message", text, "senderAgentId", "5",
                "senderAgent", "Central", "dateAndHourSend", "2024-05-01 10:00:00", "messageOriginId", "0",
                "notCanReply", notCanReply);
    }

    @Test
    public void messageIsReadAndAnsweredAndBothGoWithTheNextSync() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Added before logIn so that the login's sync brings the message.
            addMessage(app, "77", "Bom dia", "0");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Mensagens");
            assertEquals("ActivityListMessages", app.screenName());
            assertTrue(app.texts().toString(), app.texts().contains("Bom dia"));

            app.tapText("Bom dia");
            assertEquals("ActivityMessages", app.screenName());
            assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Central", "Bom dia")));
            // Opening the message marks it read in the local store; get(0) relies on it being the
            // only message.
            assertTrue(new MessageService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult().get(0).isAlreadyRead());

            app.type("activity_messages_reply", "Recebido");
            app.tap("activity_messages_send");
            assertTrue(app.texts().toString(), app.texts().contains("Recebido"));

            // Two backs return from the message screen to the list, and from the list to the tasks
            // screen, where the sync menu is.
            app.back();
            app.back();
            assertEquals("ActivityTasksNew", app.screenName());
            app.menu("menuSync");

            List<List<String>> replies = app.sync.getReceived("HISTORICOMENSAGEM");
            assertEquals(1, replies.size());
            // The row is checked with contains rather than by position: it must hold both the
            // reply text and the id of the message it answers.
            assertTrue(replies.toString(), replies.get(0).contains("Recebido") && replies.get(0).contains("77"));
            List<List<String>> confirmations = app.sync.getReceived("CONFIRMACAOLEITURAMENSAGEM");
            assertEquals(1, confirmations.size());
            assertTrue(confirmations.toString(), confirmations.get(0).contains("77"));
        }
    }

    @Test
    public void messageThatCannotBeAnsweredOffersNoReply() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            addMessage(app, "78", "Aviso geral", "1");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.openDrawer();
            app.tapText("Mensagens");
            app.tapText("Aviso geral");
            assertEquals("ActivityMessages", app.screenName());
            // With notCanReply "1" the reply box exists on the screen but is not shown.
            assertFalse(app.current().findViewById(com.cyvavik.reatop.R.id.activity_messages_reply).isShown());
        }
    }
}
