/*
 * Abstract base for one collapsible group of activity tasks in a sectioned RecyclerView adapter.
 * The constructor loads the shared data every subclass reads: system parameters, the custom theme,
 * a multimedia links service and the execution state. Binding the header shows the title and an
 * arrow, and a tap flips `expanded` and refreshes the adapter; subclasses read `expanded` in their
 * item count, so the rows appear or disappear. Subclasses must assign `task` and use the protected
 * helpers to fill in the task name, choose the status icon and open the selected activity task.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectTasksFromSelectedActivityTask;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public abstract class ExpanableActivityTaskSection extends StatelessSection {
	/**
	 * Not set by this constructor; subclasses assign it right after calling super, and both
	 * selectedTask and setActivityTaskStatusIcon read it.
	 */
	protected Task task;
	protected Activity activity;
	protected String title;
	protected SectionedRecyclerViewAdapter sectionAdapter;
	protected SystemParameters systemParameters;
	/**
	 * Pixel size taken from a dimension resource; the cast to int drops any fraction. Both the
	 * width and the height of task icons use this value.
	 */
	protected int imageViewDimensionAsGrid=0;
	private final CustomTheme customTheme;
	private final MultimediaLinksService multimediaLinksService;
	protected boolean mustHiddenHeader;
	/**
	 * Fetched once in the constructor and kept, so the status icons reflect the state read at that
	 * time.
	 */
	protected ExecutionState executionState;
	/**
	 * Flipped by a tap on the header; subclasses report zero content items while it is false.
	 */
	protected boolean expanded;

	public ExpanableActivityTaskSection(Activity activity, int hearderResourceId, int itemResourceId, String title, SectionedRecyclerViewAdapter sectionAdapter, boolean mustHiddenHeader, boolean isExpanded) {
		super(hearderResourceId, itemResourceId);
		this.activity=activity;
		this.title= title;
		this.sectionAdapter= sectionAdapter;
		this.imageViewDimensionAsGrid = (int) activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
		this.systemParameters = new SystemParametersService(activity).getSystemParameters();
		this.customTheme = new CustomThemeService(this.activity).getCustomTheme();
		this.multimediaLinksService = new MultimediaLinksService(activity);
		this.mustHiddenHeader = mustHiddenHeader;
		ExecutionStateService executionStateService = new ExecutionStateService(activity);
		this.executionState = executionStateService.getExecutionState();
		this.expanded = isExpanded;
		// Must run after mustHiddenHeader is assigned above, or the flag would still be false when
		// checked.
		hiddenHeader();
	}

	/**
	 * With no header there is nothing to tap, so a section built this way keeps the expanded state
	 * it was created with.
	 */
	private void hiddenHeader(){
		if(mustHiddenHeader){
			super.setHasHeader(false);
		}
	}

	/**
	 * Up arrow while expanded, down arrow while collapsed; it is called on every bind and on every
	 * toggle so the icon matches the current state.
	 */
	private void setExpandedArrowByCurrentStatus(HeaderViewHolder holder){
		int arrowResource = expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp;
		holder.imgArrow.setImageResource(arrowResource);
	}

	public CustomTheme getCustomTheme() {
		return customTheme;
	}

	public MultimediaLinksService getMultimediaLinksService() {
		return multimediaLinksService;
	}

	public SystemParameters getSystemParameters() {
		return systemParameters;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
		// The cast holds because the subclasses build headers through getHeaderViewHolder, which
		// returns a HeaderViewHolder.
		final HeaderViewHolder headerHolder=(HeaderViewHolder)holder;
		headerHolder.tvTitle.setText(title);
		headerHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
		headerHolder.line.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));

		setExpandedArrowByCurrentStatus(headerHolder);

		headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Order matters: flip the flag, redraw the arrow on this holder, then notify the
				// adapter so it asks getContentItemsTotal again and adds or removes the rows.
				expanded = !expanded;
				setExpandedArrowByCurrentStatus(headerHolder);
				sectionAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Passes this section's task together with the tapped activity task to the action and runs it
	 * at once.
	 */
	public void selectedTask(ActivityTask activityTask) {
		ActionSelectTasksFromSelectedActivityTask action = new ActionSelectTasksFromSelectedActivityTask(activity, this.task, activityTask);
		action.execute();
	}

	protected void setActivityTaskName(ActivityTask activityTask, TextView tvItemTitle) {
		tvItemTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_1));
		tvItemTitle.setText(activityTask.getDescription());
	}

	/**
	 * The first match wins. A red alert marks the activity whose ids match the incomplete item
	 * recorded for this task; a green alert marks a suspendable activity left incomplete;
	 * otherwise a mandatory icon. For example, a mandatory activity that is also the recorded
	 * incomplete one shows the red alert. GONE hides the icon without keeping its space.
	 */
	protected void setActivityTaskStatusIcon(ActivityTask activityTask, ImageView mandatoryOrIncompletedActivityTask) {
		// Define um icone indicando que foi a activity que deixou incompleta a task anterior
		if (executionState.getIncompleteItemTaskId() == task.getId() &&
				executionState.getIncompleteItemActivityId() == activityTask.getId()) {
			mandatoryOrIncompletedActivityTask.setImageBitmap(BitmapStaticIcons.alertIcon);
			mandatoryOrIncompletedActivityTask.setVisibility(View.VISIBLE);
		} else if (activityTask.canSuspendExecution() && activityTask.isIncompleted()) {
			mandatoryOrIncompletedActivityTask.setImageBitmap(BitmapStaticIcons.alertGreenIcon);
			mandatoryOrIncompletedActivityTask.setVisibility(View.VISIBLE);
		} else if (activityTask.isMandatory()) {
			mandatoryOrIncompletedActivityTask.setImageBitmap(BitmapStaticIcons.mandatoryIcon);
			mandatoryOrIncompletedActivityTask.setVisibility(View.VISIBLE);
		} else {
			mandatoryOrIncompletedActivityTask.setVisibility(View.GONE);
		}
	}
}
