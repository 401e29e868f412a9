/*
 * Checks tasks for exceeded execution time once a minute in the background. enqueueWork queues a
 * job only when the check is required. The job replaces a shared static Timer with one that runs
 * verifyTasks at once and then every 60 seconds, and verifyTasks cancels that timer once no agent
 * is logged in.
 */
package com.cyvavik.umovandroid.androidservice;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.TaskExceededExecutionTimeService;

import java.util.Timer;
import java.util.TimerTask;

public class TaskExceededExecutionJobIntentService extends JobIntentService {
    public static final int JOB_ID = 1000;
    /**
     * Static, so a later job can cancel the timer of an earlier one, leaving at most one running
     * schedule.
     */
    private static Timer timer;

    public static void enqueueWork(Context context) {
        TaskExceededExecutionTimeService taskExceededExecutionTimeService = new TaskExceededExecutionTimeService(context);

        if (taskExceededExecutionTimeService.mustCheckTaskTimeExceeded()) {
            Intent service = new Intent(context, TaskExceededExecutionJobIntentService.class);
            enqueueWork(context, TaskExceededExecutionJobIntentService.class, JOB_ID, service);
        }
    }

    private void verifyTasks() {
        try {
            final TaskExceededExecutionTimeService taskExceededExecutionTimeService = new TaskExceededExecutionTimeService(this);

            UMovApplication.getInstance().executeSynchronized(new Runnable() {
                @Override
                public void run() {
                    taskExceededExecutionTimeService.verifyAllTasks();
                }
            });
        } catch (Exception e) {
            // Failures are only printed, so the logged-agent check below still runs and the
            // schedule continues.
            e.printStackTrace();
        }

        if (!AgentService.isAgentLogged()) {
            timer.cancel();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                verifyTasks();
            }
        };

        // The period is one minute in milliseconds, and the zero delay makes the first check run
        // immediately.
        int period = 60000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 0, period);
    }
}
