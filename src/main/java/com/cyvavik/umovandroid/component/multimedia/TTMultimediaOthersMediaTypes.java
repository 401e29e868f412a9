package com.cyvavik.umovandroid.component.multimedia;

import android.view.View;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionDownloadOthersMediaTypes;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.File;

/**
 * Base of the multimedia fields whose answer is the URL of a file (audio, video, PDF): a tap
 * downloads the file, showing the progress in the download line, and opens it with the device's
 * viewer for the field's media type.
 */
public abstract class TTMultimediaOthersMediaTypes extends TTMultiMediaNew {

    protected TTMultimediaOthersMediaTypes(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    /**
     * A new callback for each tap. All three methods drive the same progress bar and message line.
     */
    private MultimediaLinksService.MediaDownloadCallback createMediaDownloadCallback() {
        return new MultimediaLinksService.MediaDownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                fileDownloadProgressBar.setVisibility(View.GONE);
                downloadMessage.setText("");
                // The subtype chooses the viewer's media type; the description labels the file.
                new MultimediaLinksService(hostActivity).openMultimediaFile(file, getSectionField().getDescription(),
                        getSectionField().getSubType());
            }

            @Override
            public void onDownloadError() {
                // The error text stays until a later progress or success clears it.
                fileDownloadProgressBar.setVisibility(View.GONE);
                downloadMessage.setText(hostActivity.getString(R.string.downloadError));
            }

            @Override
            public void onDowloadProgress() {
                // Progress clears any earlier error text.
                fileDownloadProgressBar.setVisibility(View.VISIBLE);
                downloadMessage.setText("");
            }
        };
    }

    @Override
    protected LinkedAction getOnClickAction() {
        // Built on each tap, so it uses the answer at that moment.
        return new ActionDownloadOthersMediaTypes(hostActivity, getAnswer(), getSectionField().getSubType(),
                createMediaDownloadCallback());
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        // These media types have no long-press action.
        return null;
    }
}
