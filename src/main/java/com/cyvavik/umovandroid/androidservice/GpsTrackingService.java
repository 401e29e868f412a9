/*
 * Runs GPS tracking inside a foreground service. On creation it takes the provider from the shared
 * factory and starts its updates on a new thread with the factory's parameters, or stops itself
 * when the factory has no provider. On destruction it removes the updates.
 */
package com.cyvavik.umovandroid.androidservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProvider;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;

public class GpsTrackingService extends Service {
    private GpsTrackingProvider gpsTrackingProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        gpsTrackingProvider = GpsTrackingProviderFactory.getInstance().getGpsTrackingProvider();

        // A null provider leaves nothing to track, so the service ends itself.
        if (gpsTrackingProvider == null) {
            stopSelf();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    gpsTrackingProvider.startUpdates(GpsTrackingProviderFactory.getInstance().getGpsTrackingParameters());
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check covers the path where onCreate found no provider and stopped the service.
        if (gpsTrackingProvider != null) {
            gpsTrackingProvider.removeUpdates();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new LocalNotificationService(this, getString(R.string.notificationGpsServiceMessage), 1111).getNotificationCompat();
        startForeground(1111, notification);

        // Sticky, so the system may recreate the service, which reruns onCreate and restarts the
        // updates.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
