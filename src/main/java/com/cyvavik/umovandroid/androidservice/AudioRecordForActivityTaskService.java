/*
 * Records audio to the file named in the start intent while holding a foreground notification, and
 * ends the recording after a set number of minutes. Each start stops the recorder and timer left
 * by an earlier start and creates new ones. A Timer then ticks once a minute and calls stopSelf
 * when the count reaches the limit, and onDestroy stops the recorder and cancels the timer.
 */
package com.cyvavik.umovandroid.androidservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.LocalNotificationService;

import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordForActivityTaskService extends Service {
    public static final String MAX_RECORD_TIME_FOR_ACTIVITY_TASK_IN_MINUTES = "maxRecordTimeForActivityTaskInMinutes";
    public static final String AUDIO_FILE_NAME = "audioFileName";
    private static final int ONE_MINUTE = 60000;
    private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
    private int minutesAgo;
    private Timer timer;

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Any exception from stopping the recorder is swallowed, so the timer below is still
            // cancelled.
            audioPlayerAndRecorderService.stopRecord();
        } catch (Exception e) {
            //Ignore
        }

        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Going foreground comes before the intent check, so it happens on every path, including
        // the one that stops at once.
        Notification notification = new LocalNotificationService(this, getString(R.string.recordingAudio), 333).getNotificationCompat();
        startForeground(333, notification);

        if (timer != null) {
            try {
                audioPlayerAndRecorderService.stopRecord();
            } catch (Exception e) {
                //Ignore
            }
            timer.cancel();
        }
        minutesAgo = 0;

        // Both objects are created before the null-intent check, so the onDestroy that follows
        // that stopSelf still finds a timer to cancel.
        audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getBaseContext());
        timer = new Timer();

        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String audioFileName = intent.getStringExtra(AUDIO_FILE_NAME);
        // Defaults to one minute when the extra is absent.
        final int maxRecordTimeForActivityTaskInMinutes = intent.getIntExtra(MAX_RECORD_TIME_FOR_ACTIVITY_TASK_IN_MINUTES, 1);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                minutesAgo += 1;

                // With a limit of 3, ticks at minutes 1, 2 and 3 raise the count to 3. The third
                // tick stops the service, and its onDestroy ends the recording.
                if (minutesAgo == maxRecordTimeForActivityTaskInMinutes) {
                    stopSelf();
                }
            }
        };

        timer.schedule(timerTask, ONE_MINUTE, ONE_MINUTE);

        audioPlayerAndRecorderService.startRecord(audioFileName);

        // A repeated start stops any running recorder and timer and begins afresh with minutesAgo
        // reset; a sticky restart without an intent stops the service.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
