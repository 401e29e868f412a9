/*
 * Keeps an otherwise idle service in the foreground with a notification.
 * manageEmptyForegroundService acts only when no GPS tracking is activated. When the app comes to
 * the foreground it always starts the service. Otherwise it starts the service if the feature
 * toggle allows and stops it if not, using startForegroundService on Oreo and later. The service
 * itself does no work, and onStartCommand only puts it in the foreground.
 */
package com.cyvavik.umovandroid.androidservice;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.util.UMovUtils;

public class UMovForegroundService extends IntentService {

    public UMovForegroundService() {
        super("UMovForegroundService");
    }

    @SuppressWarnings("unused")
    public void stopService(Context context) {
        Intent intent = new Intent(context, UMovForegroundService.class);
        context.stopService(intent);
    }

    /**
     * Returns true only when the loaded GPS parameters show no tracking activated.
     */
    private boolean mustStartService(Context context) {
        GpsTrackingProviderFactory gpsTrackingProviderFactory = GpsTrackingProviderFactory.getInstance();
        // Loads the stored parameters into the shared factory first, so the check reads current
        // values.
        gpsTrackingProviderFactory.loadGpsTrackingParameters(context);

        boolean gpsTrackingActiveOrPendingSync = gpsTrackingProviderFactory.getGpsTrackingParameters().thereIsGpsTrackingActivated();

        return !gpsTrackingActiveOrPendingSync;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public void manageEmptyForegroundService(Context context, boolean puttingAppOnForeground) {
        if (mustStartService(context)) {
            try {
                Intent intent = new Intent(context, UMovForegroundService.class);

                // Coming to the foreground starts the service regardless of the feature toggle.
                if (puttingAppOnForeground) {
                    if (UMovUtils.isOreoOrHigherVersion()) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } else {
                    boolean isEnabledEmptyForegroundService = new FeatureToggleService(context).getFeatureToggle().isEnableEmptyForegroundService();

                    if (isEnabledEmptyForegroundService) {
                        if (UMovUtils.isOreoOrHigherVersion()) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                    } else {
                        context.stopService(intent);
                    }
                }
            } catch (Exception e) {
                // Any exception while starting or stopping is reported to Crashlytics and not
                // rethrown.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Ignore
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Overriding without calling super means IntentService never queues the intent, so
     * onHandleIntent is not reached. START_NOT_STICKY keeps the system from recreating the service
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new LocalNotificationService(this, "", 777).getNotificationCompat();
        startForeground(111, notification);

        return START_NOT_STICKY;
    }
}
