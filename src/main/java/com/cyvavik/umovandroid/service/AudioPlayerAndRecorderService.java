/*
 * Plays and records audio for one caller. Each instance holds at most one MediaPlayer and one
 * MediaRecorder, and recordings are kept as .mp3 files in an "audios" folder under the app's files
 * directory. createPlayer must run before playAudio, pauseAudio and stopAudio have any effect, and
 * releasePlayer must run before createPlayer can load another source. For activity tasks,
 * recording runs in AudioRecordForActivityTaskService; this class starts and stops that service,
 * deletes the previous file and adds or removes the matching media historical records.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.androidservice.AudioRecordForActivityTaskService;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;
import java.util.List;

public class AudioPlayerAndRecorderService {
    private final Context context;
    private final FeatureToggle featureToggle;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private File audiosDirectory;
    private final UMovUtils uMovUtils;

    /**
     * Creates the folder one level deep with mkdir; any exception is printed and construction
     * continues.
     */
    public AudioPlayerAndRecorderService(Context context) {
        this.context = context;
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        featureToggle = featureToggleService.getFeatureToggle();
        try {

            audiosDirectory = new File(context.getFilesDir().getAbsolutePath() + File.separator + "audios");
            if (!audiosDirectory.exists()) {
                audiosDirectory.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        uMovUtils = new UMovUtils(context);
    }

    /**
     * A null historical skips both the file deletion and the historical deletion.
     */
    private void deleteAudioFileAndAudioMediaHistorical(ActivityHistorical activityHistoricalToDeleteAudio) {
        if (activityHistoricalToDeleteAudio != null) {
            String fileNameWithPath = getAudioFileNameWithPath(activityHistoricalToDeleteAudio.getIdentifier());
            uMovUtils.deleteFile(fileNameWithPath);
            new MediaHistoricalService(context).deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(activityHistoricalToDeleteAudio);
        }
    }

    public boolean audioFileExists(String fileName) {
        return new File(audiosDirectory.getAbsolutePath() + File.separator + fileName + ".mp3").exists();
    }

    /**
     * Does nothing while a player exists. The identifier goes straight to setDataSource and is
     * prepared synchronously; errors are printed, not thrown.
     */
    public void createPlayer(String identifier, MediaPlayer.OnCompletionListener playerOnCompletionListener) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(playerOnCompletionListener);
                mediaPlayer.setDataSource(identifier);
                mediaPlayer.prepare();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllAudioFiles() {
        uMovUtils.deleteDirectory(audiosDirectory);
    }

    /**
     * Returns 0 when there is no player and also while playback is paused.
     */
    public int getAudioCurrentPosition() {
        int currentPosition = 0;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPosition;

    }

    public int getAudioDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public String getAudioFileNameWithPath(String identifier) {
        String fileNameWithPath = audiosDirectory.getAbsolutePath() + File.separator + identifier + ".mp3";
        if (audioFileExists(fileNameWithPath)) {
            return "";
        }
        return fileNameWithPath;
    }

    /**
     * Stops the recording service but, unlike stopServiceAndDeleteActivityTaskAudioFile, keeps the
     * file and the historical record.
     */
    public void onlyStopActivityTaskAudioRecordService() {
        Intent i = new Intent(context, AudioRecordForActivityTaskService.class);
        context.stopService(i);
    }

    public void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void playAudio() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * MediaRecorder needs this order: source, output format, encoder and its settings, output
     * file, prepare, start. Unless the toggle disables it, recording uses 48000 bits per second at
     * a 48000 Hz sampling rate. Failures are printed, and the recorder stays assigned for
     * stopRecord to release.
     */
    public void startRecord(String audioFileName) {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if(!featureToggle.isDisableHighQualityAudioRecording()){
                mediaRecorder.setAudioEncodingBitRate(48000);
                mediaRecorder.setAudioSamplingRate(48000);
            }
            mediaRecorder.setOutputFile(audioFileName);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for activity tasks flagged to record until finalized or until the time limit. Any
     * earlier recording for the same historical is stopped and deleted first. The service then
     * starts with the file path and the minute limit from system parameters as extras, and the
     * historical record is created after the start.
     */
    public void startServiceForActivityTaskAudioRecord(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical) {
        if (activityTask.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit()) {
            stopServiceAndDeleteActivityTaskAudioFile(activityTask, activityHistorical);
            // The application context shadows the field, so starting the service and reading
            // parameters do not use the caller's context.
            Context context = UMovApplication.getInstance().getApplicationContext();
            String audioFileName = getAudioFileNameWithPath(activityHistorical.getIdentifier());
            int maxRecordTimeForActivityTaskInMinutes = new SystemParametersService(context).getSystemParameters().getMaxRecordTimeForActivityTaskInMinutes();
            Intent intentService = new Intent(context, AudioRecordForActivityTaskService.class);
            intentService.putExtra("audioFileName", audioFileName);
            intentService.putExtra("maxRecordTimeForActivityTaskInMinutes", maxRecordTimeForActivityTaskInMinutes);
            // From Android 8 the service has to be started with startForegroundService; older
            // versions use startService.
            if (UMovUtils.isOreoOrHigherVersion()) {
                context.startForegroundService(intentService);
            } else {
                context.startService(intentService);
            }

            new MediaHistoricalService(context).createMediaAudioHistoricalForActivityTask(task.getId(), activityTask.getId(), activityHistorical);
        }
    }

    /**
     * Null or empty lists are ignored. Each component is cast and reset in its own try, so a
     * component that is not a TTAudioRecorder, or one that fails, is printed and the loop moves
     * on.
     */
    public void stopAllCurrentAudioSectionFieldPlayers(List<TTComponent> componentList) {
        if (componentList != null && !componentList.isEmpty()) {

            for (TTComponent audioRecorder : componentList) {
                try {
                    TTAudioRecorder ttAudioRecorder = (TTAudioRecorder) audioRecorder;
                    ttAudioRecorder.cancelProgressBarTimer();
                    ttAudioRecorder.resetPlayerStatus();
                    ttAudioRecorder.resetProgressBar();
                    ttAudioRecorder.getAudioPlayerAndRecorderService().stopAudio();
                    ttAudioRecorder.getAudioPlayerAndRecorderService().releasePlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewinding before pausing makes the next playAudio start from the beginning.
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            pauseAudio();
        }
    }

    /**
     * The recorder is released and its reference cleared even when stop throws, so a second call
     * does nothing; a failed stop still throws to the caller.
     */
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Uses the same flag guard as startServiceForActivityTaskAudioRecord, so tasks without the
     * flag keep their files.
     */
    public void stopServiceAndDeleteActivityTaskAudioFile(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        if (activityTask.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit()) {
            Intent i = new Intent(context, AudioRecordForActivityTaskService.class);
            context.stopService(i);
            deleteAudioFileAndAudioMediaHistorical(activityHistorical);
        }
    }
}
