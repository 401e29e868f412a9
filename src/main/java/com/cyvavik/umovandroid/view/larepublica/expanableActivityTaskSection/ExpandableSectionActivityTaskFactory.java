/*
 * Builds the section for one group of activity tasks. The constructor only stores its arguments;
 * makeSection then reads the view type and creates either a grid section, with two tasks per row
 * on a card layout, or a vertical list section on a list layout. Both get the same task, title,
 * list, adapter, header flag and initial expanded state, so the caller only picks the
 * presentation.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableSectionActivityTaskFactory {
	private List<ActivityTask> activityTaskList;
	private Activity activity;
	private SectionedRecyclerViewAdapter sectionAdapter;
	private String groupDescription;
	private ActivityTaskViewType activityTaskViewType;
	private Task task;
	private boolean mustHiddenHeader;
	private boolean expanded;

	public ExpandableSectionActivityTaskFactory(Activity activity, Task task, List<ActivityTask> activityTaskList, SectionedRecyclerViewAdapter sectionAdapter, String groupDescription, ActivityTaskViewType activityTaskViewType, boolean mustHiddenHeader, boolean expanded) {
		this.activityTaskList = activityTaskList;
		this.activity = activity;
		this.sectionAdapter = sectionAdapter;
		this.groupDescription = groupDescription;
		this.activityTaskViewType = activityTaskViewType;
		this.task = task;
		this.mustHiddenHeader = mustHiddenHeader;
		this.expanded = expanded;
	}

	private Section buildGridLayout() {
		// The card item layout must contain both cells that the grid view holder looks up.
		return new ExpandableVerticalGridActivityTaskSection(activity, task, groupDescription, activityTaskList, R.layout.activity_task_section_item_card, sectionAdapter, mustHiddenHeader, expanded);
	}

	private Section buildListLayout() {
		// One activity task per row.
		return new ExpandableVerticalActivityTaskSection(activity, task, groupDescription, activityTaskList, R.layout.activity_task_section_item_list, sectionAdapter, mustHiddenHeader, expanded);
	}

	public Section makeSection () {
		Section activityTaskGroup;

		switch (activityTaskViewType) {
			case LIST:
				activityTaskGroup = buildListLayout();
				break;
			case GRID:
				activityTaskGroup = buildGridLayout();
				break;
			// Any view type other than LIST and GRID falls back to the list.
			default:
				activityTaskGroup = buildListLayout();
		}

		return activityTaskGroup;
	}
}
