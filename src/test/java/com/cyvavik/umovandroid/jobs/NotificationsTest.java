package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.view.ActivityOpenNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.SyncServerStandIn;

/**
 * The push registration made at the login (the device's alias goes to the central server,
 * the agent's tags to the push SDK) and the app's local notification, which brings the app back
 * when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void loginRegistersForPushAndTheNotificationBringsTheAppBack() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // Push is switched on through the system parameters that the login sync delivers.
            app.sync.setSystemParameter("enablePushNotification", "1");
            // The app keeps a service in the foreground, with its notification, while it is used.
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", "1004");
            // The app's services are started before the login, so the foreground service is
            // running when it checks.
            app.runServices();
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            assertEquals("ActivityTasksNew", app.screenName());

            // The push SDK got the device's alias and the agent's tags.
            SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("br.com.fenvilix", Context.MODE_PRIVATE);
            String alias = push.getString("alias", null);
            assertNotNull(alias);
            long agentId = new AgentService(RuntimeEnvironment.getApplication()).getCurrentAgent().getCentralId();
            assertEquals("demo", push.getString("tag.workspace", null));
            assertEquals(String.valueOf(agentId), push.getString("tag.agentId", null));
            assertEquals("true", push.getString("tag.receiveNotifications", null));

            // The next sync tells the central server the alias to push to.
            app.menu("menuSync");
            List<List<String>> headers = app.sync.getReceived("CABECALHO");
            // The last header is the manual sync's, and it carries the alias.
            assertTrue(headers.toString(), headers.get(headers.size() - 1).contains(alias));

            // The app's notification, tapped, opens its notification screen, which leaves the agent where he was.
            Notification notification = shadowOf(app.service(UMovForegroundService.class)).getLastForegroundNotification();
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ActivityOpenNotification.class.getName(), opens.getComponent().getClassName());
            // The content intent targets the notification screen with the notification id 777 as
            // an extra.
            assertEquals(777, opens.getIntExtra(ActivityOpenNotification.ID_EXTRA_NOTIFICATION_ID, 0));
            notification.contentIntent.send();
            app.settle();
            // Once tapped, the notification screen closes and the agent is back on the tasks
            // screen.
            assertEquals("ActivityTasksNew", app.screenName());
        }
    }
}
