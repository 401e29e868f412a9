/*
 * Builds the rows of an activity list for one task, on top of the generic list adapter, which
 * calls these hooks to fill each row's icon, text and action button. The set of suspended activity
 * ids is loaded once in the constructor. Every row hook checks that set together with the
 * activity's own incompleted flag. Selecting a row runs the select action, and tapping the action
 * icon runs the cancel action.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionSelectActivityTask;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;
import java.util.Set;

public class ActivitiesListAdapter extends GenericListAdapterNew<ActivityTask> {

	/**
	 * Used only in configureEnabled to ask whether an activity has ancestor activities within this
	 * task.
	 */
	private final ActivityTaskService activityTaskService;
    protected Task task;
    /**
     * Ids of this task's activities that are suspended. They are read once at construction, so the
     * adapter must be rebuilt to see later suspensions.
     */
    private final Set<Long> suspendedTaskIds;

    public ActivitiesListAdapter(TTActionBarActivity activity, List<ActivityTask> activityTasks, Task task) {
		super(activity, activityTasks);
        this.activityTaskService = new ActivityTaskService(activity);
        this.task = task;
        // The task is assigned first because this lookup reads this.task, not the parameter.
        this.suspendedTaskIds = new SuspendedActivityAndTaskService(activity).retrieveActivitiesTaskIdsByTask(this.task);
	}

    @SuppressLint("InflateParams")
    @Override
    protected View getListHeader() {
        // Inflated with no parent, so the root's layout params are not applied here; that is why
        // the lint warning is suppressed.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
        TextView headerDescriptionTextView = (TextView) headerView.findViewById(R.id.generic_list_adapter_new_list_header_description);
        View headerIconImageView = headerView.findViewById(R.id.generic_list_adapter_new_list_header_icon);
        // The header shows only the translated orientation text, with no icon.
        headerIconImageView.setVisibility(View.GONE);
        headerDescriptionTextView.setText(LanguageService.getValue(getActivity(), "screen.activity.orientation"));
        return headerView;
    }

    /**
     * True only when both hold; setDescription uses it to decide on bold text.
     */
    protected boolean isActivityIncompletedAndSuspended(ActivityTask activityTask){
        return this.suspendedTaskIds.contains(activityTask.getId()) && activityTask.isIncompleted();
    }

    /**
     * Either condition is enough; configureEnabled uses this to exempt a row from being dimmed.
     */
    protected boolean isActivityIncompletedOrSuspended(ActivityTask activityTask){
        return activityTask.isIncompleted() || this.suspendedTaskIds.contains(activityTask.getId());
    }

	/**
	 * Consultation activities never show the alert icon, even when incompleted.
	 */
	protected boolean showAlertIcon(ActivityTask activityTask){
		return activityTask.isIncompleted() && !activityTask.isConsultation();
	}

	@Override
	protected void configureEnabled(ActivityTask item, ImageView icon, TextView description) {
		// A row is dimmed only when it is neither incompleted nor suspended and the service
		// reports ancestor activities for it. Text alpha drops to 0.5 and image alpha to 126 of
		// 255, which is about half. Any other row gets full opacity again, so a recycled row does
		// not keep the dimmed look.
		if(!this.isActivityIncompletedOrSuspended(item)  && this.activityTaskService.hasActivitiesAncestor(item, this.task)){
			description.setTextColor(UMovUtils.adjustAlpha(ContextCompat.getColor(getActivity(), R.color.gray_4), 0.5f));
			icon.setImageAlpha(126);
		}else{
			description.setTextColor(UMovUtils.adjustAlpha(ContextCompat.getColor(getActivity(), R.color.gray_4), 1.0f));
			icon.setImageAlpha(255);
		}
	}

	@Override
	protected void onAction(ActivityTask selectedActivityTask, int position) {
		new ActionCancelActivityTask(getActivity(), selectedActivityTask).execute();
	}

	@Override
	protected void onSelectedFlow(ActivityTask selectedActivityTask, int position) {
		new ActionSelectActivityTask(getActivity(), selectedActivityTask).execute();
	}

	@Override
	protected void setActionIcon(ImageView actionIcon, ActivityTask activityTask) {
		// The cancel icon is shown only for incompleted activities; the bitmap is set either way.
		actionIcon.setVisibility(activityTask.isIncompleted() ? View.VISIBLE : View.GONE);
		actionIcon.setImageBitmap(BitmapStaticIcons.clearBlackIcon);
	}

	@Override
	protected void setDescription(TextView description, ActivityTask activityTask) {
		description.setText(activityTask.getDescription());
        // Bold is applied on top of the view's current typeface.
        if(this.isActivityIncompletedAndSuspended(activityTask)){
            description.setTypeface(description.getTypeface(), Typeface.BOLD);
        }
	}

	@Override
	protected void setIcon(ImageView icon, ImageView alertIcon, final ActivityTask activityTask, int position) {
		setOnLongClickListenerOnImageViewForShowImage(icon, activityTask.getUrlIconDownload(), activityTask, position);
		alertIcon.setImageBitmap(BitmapStaticIcons.alertIcon);
		alertIcon.setVisibility(showAlertIcon(activityTask) ? View.VISIBLE : View.GONE);
		// The system default activity image is passed as the fallback in case the activity's own
		// icon URL gives no image. Both width and height use the adapter's image size.
		getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlActivityImageDefault(), activityTask.getUrlIconDownload(), icon, false, 0, getImageViewDimension(), getImageViewDimension());
	}

}
