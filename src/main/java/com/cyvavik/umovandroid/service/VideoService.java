/*
 * Manages a "videos" folder inside the app's internal files directory and turns the outcome of a
 * camera recording or gallery pick into a video field's answer. The constructor creates the folder
 * if it is missing. setVideoAsFieldAnswer asks MediaHistoricalService to process the returned
 * Intent and keeps the outcome in the result field. It then, on the UI thread, either sets the
 * recorder's answer to the file path and notifies FieldsPagesManager, or shows the outcome's
 * message.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.io.File;

public class VideoService {

    private Context context;
    private File videosDirectory;
    /**
     * Holds the outcome of the latest setVideoAsFieldAnswer call. The posted Runnable reads this
     * field rather than a local, so a second call on the same instance replaces what a
     * still-pending Runnable will see.
     */
    private ReadBytesResult result;
    private UMovUtils utils;

    public VideoService(Context context){
        this.context = context;
        // Any exception while building or creating the folder is ignored, so construction still
        // reaches the utilities setup.
        try {
            videosDirectory = new File(context.getFilesDir().getAbsolutePath() + File.separator + "videos");
            if(!videosDirectory.exists()){
                videosDirectory.mkdir();
            }
        }catch (Exception e){}
        utils = new UMovUtils(context);
    }

    /**
     * Posts to the UI thread so it can be called from a background thread; the message is shown
     * even when it is null or empty.
     */
    private void showErrorMessage(final Activity activity, final String message){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDesignShowMessageService.getInstance().showSimpleMessage(activity, "", message,null, false, null);
            }
        });

    }

    /**
     * Unlike showErrorMessage, shows nothing when the message is null or empty.
     */
    private void showMessageWhenVideoRecordFails(final Activity activity, final ReadBytesResult readBytesResult){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(readBytesResult.getMessage() != null && !readBytesResult.getMessage().isEmpty()){
                    MaterialDesignShowMessageService.getInstance().showSimpleMessage(activity, "", readBytesResult.getMessage(),null, false, null);
                }
            }
        });
    }

    public void deleteAllVideoFiles(){
        utils.deleteDirectory(videosDirectory);
    }

    public String getVideosDirectoryPath() {
        return videosDirectory.getAbsolutePath();
    }

    public void setVideoAsFieldAnswer(final Activity activity, final TTVideoRecorder videoRecorder, final Intent data, final ContentResolver contentResolver){
        int lastSelectedVideoOption = videoRecorder.getLastSelectedVideoOption();

        // 0: video recorded by the camera, 1: video picked from the gallery
        switch (lastSelectedVideoOption){
            case 0:{
                result = new MediaHistoricalService(activity).onVideoRecorded(data, contentResolver);
                // A failed camera recording returns here after its own message, so the generic
                // error at the end is not shown for it as well.
                if(!result.isSuccess()){
                    showMessageWhenVideoRecordFails(activity, result);
                    return;
                }
                break;
            }case 1:{
                // A gallery pick has no early return, so its failure reaches showErrorMessage
                // below with the message as given.
                result = new MediaHistoricalService(activity).onVideoPickedFromGalery(activity, data);
            }
        }

        if(result.isSuccess()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from setting the answer are printed and not rethrown, because
                    // they happen inside the UI-thread Runnable.
                    try {
                        videoRecorder.setAnswer(result.getFilePath());
                        FieldsPagesManager.getInstance().onValueChangedByUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            showErrorMessage(activity, result.getMessage());
        }
    }

}
