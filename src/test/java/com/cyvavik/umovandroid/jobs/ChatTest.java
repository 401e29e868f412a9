/*
 * Opens a task's chat from its card twice. The task is rewritten in the sync data so that its type
 * enables chat and it carries a task token. The chat API server started by the test maps that
 * token to a group channel and a member, and the app must save both on the task. On the first
 * opening the chat service rejects the sign-in because no token has been accepted. Once the token
 * is accepted, reopening the chat signs in and the typed message reaches the group channel. The
 * accepted token is reset in finally, whatever the asserts do.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.TaskService;
import com.sendbird.android.ApiClient;
import com.sendbird.android.GroupChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.ChatApiStandIn;
import stubs.server.SyncServerStandIn;

/**
 * The chat of a task, opened from its card on the tasks screen: the chat API gives the
 * credentials and the task's group channel, and the chat signs in with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatOpensOnTheTaskChannelAndSendsOnceTheChatServiceTakesTheToken() throws Exception {
        try (AppDriver app = new AppDriver(); ChatApiStandIn chatApi = ChatApiStandIn.start()) {
            ExampleData.fill(app);
            // The chat API address goes into the settings before login so that the chat screen
            // calls the server this test started.
            new SettingsPropertiesService(RuntimeEnvironment.getApplication()).getSettingsProperties().setChatApiUrl(chatApi.getUrl());
            // The card interface (feature 1008) shows the chat icon of tasks whose type enables chat.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1008");
            app.sync.add(SyncServerStandIn.TASK_TYPE, "centralId", "41", "description", "Visita", "enableChat", "1");
            // Task 901 is removed and then added again, so the example task is replaced by one of
            // type 41 with taskToken tk901.
            app.sync.remove(SyncServerStandIn.TASK, "id", "901");
            app.sync.add(SyncServerStandIn.TASK, "id", "901", "locationId", "501", "description", "Visita semanal",
                    "alternativeId", "T901", "locationDescription", "Loja Centro", "taskTypeId", "41", "taskToken", "tk901");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);

            app.tap("chat");
            assertEquals("ChatActivity", app.screenName());
            // The group and its first member are what the chat API gave the app for tk901; the
            // task read back must hold both.
            String group = chatApi.getGroupId("tk901");
            String user = chatApi.getMembers(group).get(0);
            Task task = new TaskService(RuntimeEnvironment.getApplication()).retrieveById(901L);
            assertEquals(group, task.getChatGroupChannel());
            assertEquals(user, task.getChatUser());
            // The chat service signs nobody in with a token it was not given.
            assertTrue(app.texts().toString(), app.texts().contains("Invalid access token."));

            // Only from this point does the chat service accept this user's token, so reopening
            // the chat lets the sign-in succeed.
            ApiClient.setAcceptedAccessToken(user, chatApi.getAccessToken(user));
            try {
                // Going back and tapping the chat again reopens it, so the sign-in is retried with
                // the accepted token.
                app.backKey();
                assertEquals("ActivityTasksMD", app.screenName());
                app.tap("chat");
                assertEquals("ChatActivity", app.screenName());
                // The first EditText found in the window's view tree is taken as the message
                // input.
                firstEditText(app.current().getWindow().getDecorView()).setText("Cheguei na loja");
                app.tapText("Send");

                // Messages on the channel are prefixed with the sender's name, so the message sent
                // reads "Agent Demo: " followed by the text.
                List<String> messages = GroupChannel.getChannel(group).getMessages();
                assertEquals(List.of("Agent Demo: Cheguei na loja"), messages);
                assertTrue(app.texts().toString(), app.texts().contains("Agent Demo: Cheguei na loja"));
            } finally {
                ApiClient.setAcceptedAccessToken(user, null);
            }
        }
    }

    /**
     * Depth-first search in child order. It returns the view itself when it is an EditText,
     * otherwise the first EditText in a child's subtree, and null when the tree holds none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
