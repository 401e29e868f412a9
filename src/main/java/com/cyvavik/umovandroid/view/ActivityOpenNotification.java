package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;

import com.cyvavik.umovandroid.UMovMainActivity;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.view.lib.TTActivity;

/**
 * Opened by a tap on one of the app's notifications; it shows no screen of its own. The push
 * messages count as read once their notification is opened. When the app has screens open, the
 * one the agent left is shown again; otherwise the app starts from its splash.
 */
public class ActivityOpenNotification extends TTActivity {

    public static final String ID_EXTRA_NOTIFICATION_ID = "notificationId";

    private static final int PUSH_NOTIFICATION = 444;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        int notificationId = getIntent().getIntExtra(ID_EXTRA_NOTIFICATION_ID, 0);

        // Only the push notification clears the push messages. Other notifications leave them, and
        // so does an intent without the extra, which reads as 0.
        if (notificationId == PUSH_NOTIFICATION) {
            TaskExecutionManager.getInstance().clearPushMessages();
        }

        // Opened on top of the app's own task, finishing is enough to bring back what was under
        // it; as the root of a new task, nothing is under it.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, UMovMainActivity.class);
            // CLEAR_TASK together with NEW_TASK starts the app from its splash in a fresh task
            // rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }
}
