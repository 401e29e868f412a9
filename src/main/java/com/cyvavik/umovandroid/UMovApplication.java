/*
 * Process-wide application object that keeps a static reference to itself and runs one-time
 * startup setup in onCreate: expression log writer, image loader settings, a broadcast receiver,
 * app event logging and a forced light theme. It also stores app-wide state such as downtime, last
 * activity, a pending language change and an NFC value, each exposed through a plain getter/setter
 * pair. manageUMovMeServices starts or refreshes the foreground, GPS tracking and background sync
 * services and can kick off pending media uploads. doOnCreateBusinessOrResetApplication wraps an
 * activity's business creation so that a failure closes that activity instead of crashing the app.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.expressions.ExpressionLogWriter;
import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.FenviLixService;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.type.LanguageOption;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

public class UMovApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the application
     * is created.
     */
    private static UMovApplication instance;

    private boolean appInForeground;
    private double downtime;
    private String lastActivity;
    private Class lastActivityClass;
    private LanguageOption languageToUpdate;

    private String nfcCollectedValue;

    private void configureImageLoader() {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this);
        multimediaLinksService.configureGlobalImageLoaderSettings();
    }

    public static UMovApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext is the earliest application hook, so MultiDex is installed here before
        // any class from a secondary dex file gets loaded.
        MultiDex.install(this); //multidex
    }

    /**
     * The cast requires current to be a TTActivityBase; a ClassCastException from any other
     * activity is caught by the same handler. On any failure the exception is recorded, a toast
     * names the activity class, and only that activity is finished.
     */
    public void doOnCreateBusinessOrResetApplication(Activity current, Bundle savedInstanceState) {
        try {
            ((TTActivityBase) current).onCreateBusiness(savedInstanceState);
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();

            Toast.makeText(current, current.getResources().getString(R.string.activityOnCreateError) + " " + current.getClass().getName(), Toast.LENGTH_LONG).show();

            current.finish();
        }

    }

    /**
     * Locks on the application instance itself, so commands passed here from different threads run
     * one at a time, and they also exclude any other code that synchronizes on this object.
     */
    public void executeSynchronized(Runnable command) {
        synchronized (this) {
            command.run();
        }
    }

    public double getDowntime() {
        return downtime;
    }

    public LanguageOption getLanguageToUpdate() {
        return languageToUpdate;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public Class getLastActivityClass() {
        return lastActivityClass;
    }

    public String getNFCCollectedValue() {
        return nfcCollectedValue;
    }

    /**
     * Order of work: the foreground service, then GPS tracking, then the optional asynchronous
     * media send, then background data sync. The false argument is passed to the foreground
     * service call unchanged.
     */
    public void manageUMovMeServices(boolean forceCheckPendingMedias) {
        (new UMovForegroundService()).manageEmptyForegroundService(this, false);
        GpsTrackingProviderFactory.getInstance().manageGpsTrackingService(this);

        if (forceCheckPendingMedias) {
            MediaSyncController.getInstance(this).sendMediasAsynchronously();
        }

        new BackgroundSyncDataService().manageService(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so the setup steps below, and anything they call, can already reach
        // getInstance.
        instance = this;

        ExpressionLog.setWriter(new ExpressionLogWriter());

        this.configureImageLoader();

        FenviLixService.getInstance().registerFenviLixBroadcastReceiver(this);

        AppEventsLogger.activateApp(this);

        // Forces day mode for every activity, whatever the device's night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void setAppInForeground(boolean appInForeground) {
        this.appInForeground = appInForeground;
    }

    public void setDowntime(double downtime) {
        this.downtime = downtime;
    }

    public void setLanguageToUpdate(LanguageOption languageToUpdate) {
        this.languageToUpdate = languageToUpdate;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setLastActivityClass(Class lastActivityClass) {
        this.lastActivityClass = lastActivityClass;
    }

    public void setNFCCollectedValue(String nfcCollectedValue) {
        this.nfcCollectedValue = nfcCollectedValue;
    }

}
