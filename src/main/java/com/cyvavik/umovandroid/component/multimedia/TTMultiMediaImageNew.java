/*
 * Shows an image field whose answer is a URL. createView wires the retry icon and starts
 * loadImage, and each later setAnswer posts another loadImage to the main thread. loadImage puts
 * the view into its loading state, then hands the URL to MultimediaLinksService with two
 * listeners, both routed to the same three private state methods. Those methods toggle the
 * progress bar and retry icon. They attach this component as tap and long-press listener only
 * after a successful load, so tapping does nothing while loading or after a failure.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cyvavik.umovandroid.action.ActionGetAndShareMultimediaImage;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.squareup.picasso.Callback;

/**
 * Image field: the answer is the URL of an image, downloaded into the field's image view. Once
 * loaded, a tap shows the image and, for tasks that share data with other apps, a long press
 * shares it; a failed download shows a retry icon. Alone on a page, the fields screen shows it in
 * full screen instead.
 */
public class TTMultiMediaImageNew extends TTMultiMediaNew {

    public TTMultiMediaImageNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean needFocus) {
        View view = super.createView(activity, needFocus);
        // Wires and loads only when the base class built the component views; otherwise the view
        // is returned untouched.
        if (isComponentViewCreated()) {
            imageDownloadRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns the whole load, which hides the retry icon again through
                    // onLoadStarted.
                    loadImage();
                }
            });
            loadImage();
        }
        return view;
    }

    private boolean isShareDataWithUMovApps() {
        // Checks that a current task exists first; without one, long-press sharing stays off.
        return TaskExecutionManager.getInstance().getCurrentActivityTask() != null
                && TaskExecutionManager.getInstance().getCurrentActivityTask().isShareDataWithUMovApps();
    }

    private void onLoadStarted() {
        // Listeners are removed while loading, so a tap cannot open or share an image that is not
        // shown yet.
        imageView.setOnClickListener(null);
        imageView.setOnLongClickListener(null);
        imageDownloadProgressBar.setVisibility(View.VISIBLE);
        imageDownloadRetry.setVisibility(View.GONE);
    }

    private void onLoadSuccess() {
        imageView.setOnClickListener(this);
        // Long press is attached only for sharing tasks; otherwise it stays null as onLoadStarted
        // left it.
        if (isShareDataWithUMovApps()) {
            imageView.setOnLongClickListener(this);
        }
        imageDownloadProgressBar.setVisibility(View.GONE);
        imageDownloadRetry.setVisibility(View.GONE);
    }

    private void onLoadError() {
        imageView.setOnClickListener(null);
        imageView.setOnLongClickListener(null);
        imageDownloadProgressBar.setVisibility(View.GONE);
        imageDownloadRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the answer's image; an empty answer leaves the view as it is.
     */
    private void loadImage() {
        // Also returns before the views exist and in full screen mode, so a setAnswer made before
        // createView only stores the answer.
        if (TextUtils.isEmpty(getAnswer()) || !isComponentViewCreated() || isFieldFullScreenMode()) {
            return;
        }
        ImageLoaderListener listener = new ImageLoaderListener() {
            @Override
            public void onLoadStarted() {
                TTMultiMediaImageNew.this.onLoadStarted();
            }

            @Override
            public void onLoadSuccess() {
                TTMultiMediaImageNew.this.onLoadSuccess();
            }

            @Override
            public void onLoadError() {
                TTMultiMediaImageNew.this.onLoadError();
            }
        };
        // Both the loader listener and this callback end in the same state methods, so success or
        // error reported through either leaves the same view state.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                TTMultiMediaImageNew.this.onLoadSuccess();
            }

            @Override
            public void onError() {
                TTMultiMediaImageNew.this.onLoadError();
            }
        };
        // Set before the request, so a result delivered during the call is not overwritten by the
        // loading state.
        onLoadStarted();
        new MultimediaLinksService(hostActivity).setImageByUrlOrDefaultImage(null, getAnswer(), imageView, true,
                listener, 0, 0, 0, callback);
    }

    /**
     * A new answer is loaded at once when the view exists; the load is posted, as answers may
     * come from expressions off the main thread.
     */
    @Override
    public void setAnswer(String answer) throws FieldManipulationException {
        // Stored before the post, and loadImage reads getAnswer when it runs, so two quick changes
        // both load the latest answer.
        super.setAnswer(answer);
        if (isComponentViewCreated()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadImage();
                }
            });
        }
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.noImageIcon;
    }

    @Override
    protected LinkedAction getOnClickAction() {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(hostActivity);
        // The media id is extracted from the answer URL and passed along with the URL itself.
        return new ActionShowMedia(hostActivity, multimediaLinksService.extractMultimediaIdFromUrl(getAnswer()),
                getAnswer(), "I");
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(hostActivity);
        String multimediaId = multimediaLinksService.extractMultimediaIdFromUrl(getAnswer());
        // The file is looked up by the media id extracted from the answer URL, then handed to the
        // share action together with that id.
        return new ActionGetAndShareMultimediaImage(hostActivity, multimediaLinksService.getFile(multimediaId, true, null),
                multimediaId);
    }
}
