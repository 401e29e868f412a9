/*
 * Section that lays activity tasks out two per row. The item count is the number of rows, half the
 * list size rounded up, and zero while collapsed. Binding row r fills the left cell with task 2r
 * and the right cell with task 2r+1 when that task exists, and otherwise makes the right cell
 * invisible. Each cell gets the task name, a tap handler that selects its task, an icon image and
 * a status icon; the right cell's icon also gets the theme's primary colour as its border when it
 * is a CircleImageView.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * A section that shows activity tasks two per row and can be expanded or collapsed from its header.
 */
public class ExpandableVerticalGridActivityTaskSection extends ExpanableActivityTaskSection {
	/**
	 * Tasks in display order; each row consumes two consecutive entries.
	 */
	private List<ActivityTask> list;

	public ExpandableVerticalGridActivityTaskSection(Activity activity, Task task, String title, List<ActivityTask> list, int itemRes, final SectionedRecyclerViewAdapter sectionAdapter, boolean mustHiddenHeader, boolean isExpanded) {
		super(activity, R.layout.fragment_task_section_header, itemRes, title, sectionAdapter, mustHiddenHeader, isExpanded);
		this.list = list;
		this.task = task;
	}

	@Override
	public int getContentItemsTotal() {
		// Rounding up: 4 tasks give 2 rows, 5 tasks give 2 + 1 = 3 rows, and 0 tasks give 0.
		int totalItens = 0;
		if (expanded) {
			// two tasks per row, the last row may hold only one
			if (list.size() % 2 == 0) {
				totalItens = list.size() / 2;
			} else {
				totalItens = list.size() / 2 + 1;
			}
		}
		return totalItens;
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
		return new ExpanableVerticalGridActivityTaskViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ExpanableVerticalGridActivityTaskViewHolder viewHolder = (ExpanableVerticalGridActivityTaskViewHolder)holder;

		// Converts the row number into the index of its first task; since 2 * 0 is 0, this is the
		// same as 2 * position. Row 2 maps to tasks 4 and 5.
		position = position != 0 ? 2*position : position;
		int nextPosition = position + 1;
		// Always in range, because the row count never exceeds half the list size rounded up.
		final ActivityTask activityTask1=  list.get(position);

		setActivityTaskName(activityTask1, viewHolder.activityTaskSectionName1);

		viewHolder.rootView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedTask(activityTask1);
			}
		});

		// The image is only loaded when the card layout contains this image view.
		if(viewHolder.imgActivityTask1 !=null){
			ImageLoaderListener callback = getMultimediaLinksService().createImageLoaderListener(viewHolder.progressBar1);
			getMultimediaLinksService().setImageByUrlOrDefaultImage(
					systemParameters.getUrlActivityImageDefault(),
					activityTask1.getUrlIconDownload(), viewHolder.imgActivityTask1, false, callback, 
					0, imageViewDimensionAsGrid, imageViewDimensionAsGrid,
					PicassoService.createPicassoCallback(viewHolder.progressBar1));
		}

		setActivityTaskStatusIcon(activityTask1, viewHolder.activityStatus1);

		// The second column is shown only when there is a task for it
		final View rootView2 = viewHolder.rootView2;
		// With 5 tasks, row 2 starts at index 4 and nextPosition 5 is not below 5, so the right
		// cell is hidden.
		if (nextPosition < list.size()) {
			final ActivityTask activityTask2 = list.get(nextPosition);

			// set border circle of second item 
			ImageView imgActivityTask2 = viewHolder.imgActivityTask2;
			// The instanceof check is already false for null; only the right cell's icon gets the
			// theme border here.
			if(imgActivityTask2!=null && imgActivityTask2 instanceof CircleImageView){
				CircleImageView circleImageItem2 = (CircleImageView)imgActivityTask2; 
				circleImageItem2.setBorderColor(getCustomTheme().getComponentsPrimaryColor());
			}

			setActivityTaskName(activityTask2, viewHolder.activityTaskSectionName2);
			// Needed because a recycled row may have been made invisible on an earlier bind of a
			// short last row.
			rootView2.setVisibility(View.VISIBLE);			
			rootView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedTask(activityTask2);
				}
			});

			// Same loading as the left cell, with the second cell's own progress bar.
			if(viewHolder.imgActivityTask2 !=null){
				ImageLoaderListener callback =getMultimediaLinksService().createImageLoaderListener(viewHolder.progressBar2);
				getMultimediaLinksService().setImageByUrlOrDefaultImage(
						systemParameters.getUrlActivityImageDefault(),
						activityTask2.getUrlIconDownload(), viewHolder.imgActivityTask2, false, callback, 
						0, 
						imageViewDimensionAsGrid, 
						imageViewDimensionAsGrid, PicassoService.createPicassoCallback(viewHolder.progressBar2));
			}
			setActivityTaskStatusIcon(activityTask2, viewHolder.activityStatus2);
		}else{
			// INVISIBLE, unlike GONE, keeps the cell's space, so the single task of the last row
			// stays in the left column.
			rootView2.setVisibility(View.INVISIBLE);
		}
	}
}
