/*
 * Section that shows one activity task per row. The item count follows the inherited expanded
 * flag, so a collapsed section shows only its header. Binding each row fills in the task name, the
 * tap handler, the icon image and the status icon, reading the list by the row position.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * A section that lists activity tasks vertically and can be expanded or collapsed from its header.
 */
public class ExpandableVerticalActivityTaskSection extends ExpanableActivityTaskSection {
	/**
	 * Row i of the section shows element i of this list.
	 */
	private List<ActivityTask> activityTaskList;


	public ExpandableVerticalActivityTaskSection(Activity activity, Task task, String title, List<ActivityTask> list, int itemRes, final SectionedRecyclerViewAdapter sectionAdapter, boolean mustHiddenHeader, boolean isExpanded) {
		super(activity, R.layout.fragment_task_section_header, itemRes, title, sectionAdapter, mustHiddenHeader, isExpanded);
		this.activityTaskList = list;
		// Assigned after super because the base constructor does not take the task.
		this.task = task;
	}

	@Override
	public int getContentItemsTotal() {
		// Zero while collapsed, so no item rows are bound; for example, 7 tasks give 7 rows only
		// when expanded.
		return expanded ? activityTaskList.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder getFooterViewHolder(View view) {
		return new FooterViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
		return new HeaderViewHolder(activity, view);
	}

	@Override
	public RecyclerView.ViewHolder getItemViewHolder(View view) {
		return new ExpanableVerticalActivityTaskViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ExpanableVerticalActivityTaskViewHolder viewHolder = (ExpanableVerticalActivityTaskViewHolder)holder;
		// Position is relative to this section and stays below the list size because
		// getContentItemsTotal returns that size.
		final ActivityTask activityTask = activityTaskList.get(position);

		setActivityTaskName(activityTask, viewHolder.activityTaskExhibitionDescription);

		// The listener is replaced on every bind, so a recycled row always opens the task it
		// currently shows.
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedTask(activityTask);
			}
		});

		// The image is only loaded when the item layout contains the image view.
		if(viewHolder.imgItem!=null){
			ImageLoaderListener callback = getMultimediaLinksService().createImageLoaderListener(viewHolder.progressBar);
			// The default activity image URL from the system parameters is passed along with the
			// task's own icon URL; the progress bar is handed to both the loader listener and the
			// Picasso callback, and the icon is sized to the square grid dimension.
			getMultimediaLinksService().setImageByUrlOrDefaultImage(
					systemParameters.getUrlActivityImageDefault(),
					activityTask.getUrlIconDownload(), viewHolder.imgItem, false, callback,
					0, imageViewDimensionAsGrid, imageViewDimensionAsGrid, PicassoService.createPicassoCallback(viewHolder.progressBar));
		}

		// Also runs on recycled rows, so an icon from a previous task is replaced or hidden.
		setActivityTaskStatusIcon(activityTask, viewHolder.activityStatus);
	}

}
