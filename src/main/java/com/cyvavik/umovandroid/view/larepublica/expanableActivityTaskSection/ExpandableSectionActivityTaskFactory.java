package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;

import f.b.a.a.a_2;
import f.b.a.a.b_2;

import java.util.List;

/**
 * Builds the section for one group of activity tasks, picking the list or grid layout from the
 * view type.
 */
public class ExpandableSectionActivityTaskFactory {
	private List<ActivityTask> activityTaskList;
	private Activity activity;
	private b_2 sectionAdapter;
	private String groupDescription;
	private ActivityTaskViewType activityTaskViewType;
	private Task task;
	private boolean mustHiddenHeader;
	private boolean expanded;

	public ExpandableSectionActivityTaskFactory(Activity activity, Task task, List<ActivityTask> activityTaskList, b_2 sectionAdapter, String groupDescription, ActivityTaskViewType activityTaskViewType, boolean mustHiddenHeader, boolean expanded) {
		this.activityTaskList = activityTaskList;
		this.activity = activity;
		this.sectionAdapter = sectionAdapter;
		this.groupDescription = groupDescription;
		this.activityTaskViewType = activityTaskViewType;
		this.task = task;
		this.mustHiddenHeader = mustHiddenHeader;
		this.expanded = expanded;
	}

	private a_2 buildGridLayout() {
		return new ExpandableVerticalGridActivityTaskSection(activity, task, groupDescription, activityTaskList, R.layout.activity_task_section_item_card, sectionAdapter, mustHiddenHeader, expanded);
	}

	private a_2 buildListLayout() {
		return new ExpandableVerticalActivityTaskSection(activity, task, groupDescription, activityTaskList, R.layout.activity_task_section_item_list, sectionAdapter, mustHiddenHeader, expanded);
	}

	/**
	 * Any view type other than GRID falls back to the list layout, so a new enum value still gets
	 * a working section. A null view type throws when switched on.
	 */
	public a_2 makeSection () {
		a_2 activityTaskGroup;

		switch (activityTaskViewType) {
			case LIST:
				activityTaskGroup = buildListLayout();
				break;
			case GRID:
				activityTaskGroup = buildGridLayout();
				break;
			default:
				activityTaskGroup = buildListLayout();
		}

		return activityTaskGroup;
	}
}
