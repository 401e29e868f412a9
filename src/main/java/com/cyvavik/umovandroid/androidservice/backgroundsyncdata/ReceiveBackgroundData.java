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
 * Receives, every automatic sync period, what the central server has for the agent (new tasks and
 * changes) in a background receive-only sync (stat 24), while the agent is logged in and no other
 * sync runs. The period is the system parameter automaticSyncPeriod, in minutes.
 */
public class ReceiveBackgroundData {

    private static final int SYNC_STAT = 24;
    /**
     * This is a long so the product is computed in long. For example, a period of 5 minutes gives
     * 300000 ms.
     */
    private static final long MILLISECONDS_IN_MINUTE = 60L * 1000L;

    private final Context context;
    private Timer timer;

    public ReceiveBackgroundData(Context context) {
        this.context = context;
    }

    private void sync() {
        // A tick that finds no logged agent or a sync already running is skipped, not queued; the
        // next try comes one full period later.
        if (AgentService.isAgentLogged() && !SyncController.isSynchronizing()) {
            new BackgroundSyncController(context, new SyncHeaderService(context).createHeader(SYNC_STAT, false), null).sync();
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
        // The timer thread is a daemon so it never keeps the process alive.
        timer = new Timer("ReceiveBackgroundData", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sync();
            }
        }, period, period);
    }

    public void onDestroyService() {
        if (timer != null) {
            // Cancelling stops future runs; a run already in progress finishes.
            timer.cancel();
            timer = null;
        }
    }
}
