/*
 * Runs background data sync as a foreground service. Its creation starts a send timer and a
 * receive timer, and its destruction shuts both down. manageService reads the system parameters:
 * with automatic background sync on, it starts the service, first stopping it if the sync period
 * differs from the one recorded at the last start. With sync off, it stops the service. The
 * recorded period is static, so the instance calling manageService and the running service share
 * it.
 */
package com.cyvavik.umovandroid.androidservice.backgroundsyncdata;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

public class BackgroundSyncDataService extends Service {
    /**
     * Sync period used at the last start; 0 means stopped or never started.
     */
    private static int currentAutomaticSyncPeriod;
    private ReceiveBackgroundData receiveBackgroundData;
    private SendBackgroundData sendBackgroundData;

    private void start(Context context, SystemParameters systemParameters) {
        currentAutomaticSyncPeriod = systemParameters.getAutomaticSyncPeriod();

        Intent intent = new Intent(context, BackgroundSyncDataService.class);

        if (UMovUtils.isOreoOrHigherVersion()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private boolean wasChangedAutomaticSyncPeriod(SystemParameters systemParameters) {
        // Zero means nothing is running to compare against, so no restart is needed.
        if (currentAutomaticSyncPeriod == 0) {
            return false;
        } else {
            return systemParameters.getAutomaticSyncPeriod() != currentAutomaticSyncPeriod;
        }
    }

    public void manageService(Context context) {
        SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();

        if (systemParameters.hasAutomaticBackgroundSync()) {
            // Example: the service started with period 5, then the parameters change to 10. Since
            // 5 differs from 10, the service is stopped and started again, recording 10. If the
            // period is still 5, it is only started again, which on a running service reaches
            // onStartCommand, not onCreate, so the timers keep going.
            if (wasChangedAutomaticSyncPeriod(systemParameters)) {
                stop(context);
            }

            start(context, systemParameters);
        } else {
            stop(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sendBackgroundData = new SendBackgroundData(getApplicationContext());
        receiveBackgroundData = new ReceiveBackgroundData(getApplicationContext());

        sendBackgroundData.startTimer();
        receiveBackgroundData.startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sendBackgroundData.onDestroyService();
        receiveBackgroundData.onDestroyService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new LocalNotificationService(this, getString(R.string.backgroundDataSync), 222).getNotificationCompat();
        startForeground(222, notification);

        return START_STICKY;
    }

    @SuppressWarnings("WeakerAccess")
    public void stop(Context context) {
        currentAutomaticSyncPeriod = 0;
        context.stopService(new Intent(context, BackgroundSyncDataService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
