/*
 * Shows the activities of one task as a horizontal strip. Callers should call setTask and then
 * loadSuspendedActivitiesIds before rendering, because configureEnabled, setDescription and
 * isActivityIncompletedOrSuspended read suspendedActivityIds and would throw on a null set.
 * setImageAndDescription renders into the views of the item most recently added by the base class:
 * an alert icon for incomplete non-consultation activities, bold text for incomplete suspended
 * ones, and dimmed text and image for activities that are neither incomplete nor suspended and
 * have an activities ancestor. Static actions use a given bitmap or download an icon from a URL.
 * release clears the task and suspended ids, so both must be set again.
 */
package com.cyvavik.umovandroid.component.materialdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Set;

public class ActivitiesTasksHorizontalScrollView extends UMovHorizontalScrollView<ActivityTask> {

    private final AgentService agentService;
    /**
     * Read from the same dimension resource as the base class's imageIconSize; used only for
     * static action icons.
     */
    private final int imageIconSize2;
    private final ActivityTaskService activityTaskService;
    private Task task;
    private Set<Long> suspendedActivityIds;

    public ActivitiesTasksHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activityTaskService = new ActivityTaskService(context);
        agentService = new AgentService(getContext());
        multimediaLinksService2 = new MultimediaLinksService(context);
        imageIconSize2 = (int) context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
    }

    /**
     * A second MultimediaLinksService kept apart from the base class's, used for static action
     * icons and for every loader listener this class creates.
     */
    private final MultimediaLinksService multimediaLinksService2;

    /**
     * Each call makes a new listener bound to the progress bar of the most recently added item.
     */
    private ImageLoaderListener getImageLoaderListener() {
        return multimediaLinksService2.createImageLoaderListener(progressBar);
    }

    /**
     * Requires both conditions, unlike isActivityIncompletedOrSuspended, which needs only one.
     */
    private boolean isActivityIncompletedAndSuspended(ActivityTask activityTask) {
        return suspendedActivityIds.contains(activityTask.getId()) && activityTask.isIncompleted();
    }

    /**
     * Suspension plays no part here, so a suspended activity that is complete shows no alert.
     */
    private boolean showAlertIcon(ActivityTask activityTask) {
        return activityTask.isIncompleted() && !activityTask.isConsultation();
    }

    protected void configureEnabled(ActivityTask activityTask, ImageView imageView, TextView description) {
        // Dimming uses half alpha on the text and 126 of 255 on the image. Example: a complete,
        // non-suspended activity with an activities ancestor for task is dimmed. Any incomplete or
        // suspended one stays at full opacity.
        if (!isActivityIncompletedOrSuspended(activityTask) && activityTaskService.hasActivitiesAncestor(activityTask, task)) {
            description.setTextColor(UMovUtils.adjustAlpha(getDefaultDescriptionColor(), 0.5f));
            imageView.setImageAlpha(126);
        } else {
            description.setTextColor(UMovUtils.adjustAlpha(getDefaultDescriptionColor(), 1));
            imageView.setImageAlpha(255);
        }
    }

    @Override
    protected int getDefaultDescriptionColor() {
        return ContextCompat.getColor(getContext(), R.color.gray_4);
    }

    @Override
    protected Bitmap getDefaultImage() {
        return BitmapStaticIcons.activityIcon;
    }

    protected boolean isActivityIncompletedOrSuspended(ActivityTask currentActivityTask) {
        // Throws if loadSuspendedActivitiesIds has not run since the last release.
        return currentActivityTask.isIncompleted() || suspendedActivityIds.contains(currentActivityTask.getId());
    }

    /**
     * Uses whatever task was last set, so setTask must come first.
     */
    public void loadSuspendedActivitiesIds() {
        suspendedActivityIds = new SuspendedActivityAndTaskService(getContext()).retrieveActivitiesTaskIdsByTask(task);
    }

    @Override
    public void release() {
        super.release();
        // Both are reset to null, so rendering again needs setTask and loadSuspendedActivitiesIds
        // anew.
        suspendedActivityIds = null;
        task = null;
    }

    protected void setDescription(TextView descriptionView, ActivityTask activityTask, boolean selected) {
        descriptionView.setText(activityTask.getDescription());
        // Bold is added on top of the view's current typeface. The selected flag does not affect
        // the description here.
        if (isActivityIncompletedAndSuspended(activityTask)) {
            descriptionView.setTypeface(descriptionView.getTypeface(), Typeface.BOLD);
        }
    }

    public void setImageAndDescription(ActivityTask activityTask, boolean selected) {
        // setIcon runs before configureEnabled so that the alpha is applied to the image just set.
        // All three steps act on the most recently added item's views.
        setIcon(activityTask);
        setDescription(descriptionView, activityTask, selected);
        configureEnabled(activityTask, icon, descriptionView);
    }

    public void setImageAndDescriptionForStaticActions(Bitmap icon, String description, String iconDownloadUrl) {
        // Static actions never show the alert icon.
        alertIcon.setVisibility(GONE);
        if (TextUtils.isEmpty(iconDownloadUrl)) {
            this.icon.setImageBitmap(icon);
            progressBar.setVisibility(GONE);
        } else {
            // Loads through this class's own service at imageIconSize2 in both dimensions. The
            // progress bar is not hidden here; the listener from getImageLoaderListener is bound
            // to it.
            multimediaLinksService2.setImageByUrlOrDefaultImage("", iconDownloadUrl, this.icon, false, getImageLoaderListener(), 0, imageIconSize2, imageIconSize2, null);
        }
        descriptionView.setText(description);
        // Same full-opacity gray_4 that getDefaultDescriptionColor gives for regular activities.
        descriptionView.setTextColor(UMovUtils.adjustAlpha(ContextCompat.getColor(getContext(), R.color.gray_4), 1f));
    }

    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    protected void setIcon(ActivityTask activityTask) {
        if (showAlertIcon(activityTask)) {
            alertIcon.setImageResource(R.drawable.icon_alert);
            alertIcon.setVisibility(VISIBLE);
        } else {
            alertIcon.setVisibility(GONE);
        }
        // Falls back to the system-parameter default activity image URL when the activity has no
        // icon URL to load.
        multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlActivityImageDefault(), activityTask.getUrlIconDownload(),
                icon, false, getImageLoaderListener(), 0, getImageViewDimension(),
                getImageViewDimension(), null);
    }

}
