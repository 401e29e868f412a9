package com.cyvavik.umovandroid.androidservice.backgroundsyncdata;

import android.content.Context;

import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.sync.SyncController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends, every automatic sync period, what the agent collected (finalized activities and the rest
 * waiting to be sent) in a background sync (stat 23), while the agent is logged in and no other
 * sync runs. The period is the system parameter automaticSyncPeriod, in minutes.
 */
public class SendBackgroundData {

    private static final int SYNC_STAT = 23;
    /**
     * This is a long so the minutes-to-milliseconds product stays in long. For example, 10 minutes
     * gives 600000 ms.
     */
    private static final long MILLISECONDS_IN_MINUTE = 60L * 1000L;

    private final Context context;
    private Timer timer;

    public SendBackgroundData(Context context) {
        this.context = context;
    }

    private void sync() {
        // Ticks that find the agent logged out or another sync running are dropped; nothing is
        // sent until the next period.
        if (AgentService.isAgentLogged() && !SyncController.isSynchronizing()) {
            new BackgroundSyncController(context, new SyncHeaderService(context).createHeader(SYNC_STAT, true), null).sync();
        }
    }

    /**
     * Does nothing without a positive period.
     */
    public void startTimer() {
        long period = new SystemParametersService(context).getSystemParameters().getAutomaticSyncPeriod() * MILLISECONDS_IN_MINUTE;
        if (period <= 0) {
            return;
        }
        // A daemon thread, so a pending send never keeps the process alive.
        timer = new Timer("SendBackgroundData", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sync();
            }
        }, period, period);
    }

    public void onDestroyService() {
        if (timer != null) {
            // Cancel ends future runs only; a send under way completes.
            timer.cancel();
            timer = null;
        }
    }
}
