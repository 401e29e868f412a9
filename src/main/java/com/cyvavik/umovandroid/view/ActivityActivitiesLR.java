/*
 * Builds a screen listing the current task's activities from two serialized lists in the intent:
 * the activities and their types. onCreateBusiness reads the extras and may keep only the
 * automatic activities. createAdapter then groups the activities by type id into sections of a
 * SectionedRecyclerViewAdapter, one for each type that has activities, plus a last group for the
 * rest. The current task, taken from TaskExecutionManager, is shared by the back action, every
 * section and the details action. Whether the details item shows is decided once from three
 * boolean extras and applied each time the menu is prepared.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShowMapDataLocationTaskAndAnaliticalQueryOption;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection.ExpandableSectionActivityTaskFactory;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * Activities of the current task in expandable groups, one per activity type, each shown as a
 * list or a grid as its type (or the system parameters) asks. Picking one starts it. The menu
 * offers the task's map, data and analytical query when they apply.
 */
public class ActivityActivitiesLR extends TTActionBarActivity {

	/**
	 * Intent extra keys. The two list keys carry serialized DataResult objects. The activities
	 * list is read without a null check, so callers must supply it; a missing type list just means
	 * no groups by type.
	 */
	public static final String ID_EXTRA_ACTIVITIES_LIST = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesList";
	public static final String ID_EXTRA_ACTIVITIES_ACTIVITY_TYPE_LIST = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesActivityTypeList";
	public static final String ID_EXTRA_SHOW_DATA_LOCATION = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.showDataLocation";
	public static final String ID_EXTRA_SHOW_MAP_LOCATION = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.showMapLocation";
	public static final String ID_EXTRA_SHOW_ANALITICAL_QUERY = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.showAnaliticalQuery";
	/**
	 * When true, only activities whose isAccelerated() is true are kept, through
	 * filterAutomaticActivities.
	 */
	public static final String ID_EXTRA_ACTIVITIES_HAS_TWO_AUTOMATIC_ACTIVITY = "com.cyvavik.umovandroid.view.ActivityActivitiesLR.activitiesHasTwoAutomaticActivity";

	/**
	 * Used both as the menu item id and as its order; onPrepareOptionsMenu finds the item by it.
	 */
	private static final int MENU_TASK_OPTIONS = 1;

	private Task task;
	private List<ActivityTask> activityTasks;
	private List<ActivityType> activityTypes;
	/**
	 * True if any of the data, map or analytical query extras was set; it only toggles the menu
	 * item's visibility.
	 */
	private boolean showTaskOptions;

	/**
	 * With more than one automatic activity none can be started on its own, so only those are
	 * offered.
	 */
	private List<ActivityTask> filterAutomaticActivities(List<ActivityTask> activities) {
		List<ActivityTask> automaticActivities = new ArrayList<ActivityTask>();
		for (ActivityTask activityTask : activities) {
			if (activityTask.isAccelerated()) {
				automaticActivities.add(activityTask);
			}
		}
		return automaticActivities;
	}

	/**
	 * Matches by type id and keeps the order of activityTasks; an activity whose type id matches
	 * no listed type is returned by no call.
	 */
	private List<ActivityTask> filterByActivityType(ActivityType activityType) {
		List<ActivityTask> activitiesOfType = new ArrayList<ActivityTask>();
		for (ActivityTask activityTask : activityTasks) {
			if (activityTask.getActivityTypeId() == activityType.getId()) {
				activitiesOfType.add(activityTask);
			}
		}
		return activitiesOfType;
	}

	/**
	 * The type's own view type wins unless it is NOT_DEFINED; the ungrouped section passes a null
	 * type and so always uses the system parameters' view type.
	 */
	private ActivityTaskViewType getViewType(ActivityType activityType, SystemParameters systemParameters) {
		if (activityType != null && activityType.getActivityTaskViewType() != ActivityTaskViewType.NOT_DEFINED) {
			return activityType.getActivityTaskViewType();
		}
		return systemParameters.getActivityTaskViewType();
	}

	private SectionedRecyclerViewAdapter createAdapter() {
		SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		List<ActivityType> groupTypes = new ArrayList<ActivityType>();
		List<List<ActivityTask>> groupActivities = new ArrayList<List<ActivityTask>>();
		// Starts as a copy of all activities, and each matched group is removed from it, so what
		// is left belongs to no listed type. removeAll drops every element equal to one of the
		// grouped activities, which are the same objects.
		List<ActivityTask> activitiesWithoutType = new ArrayList<ActivityTask>(activityTasks);
		for (ActivityType activityType : activityTypes) {
			List<ActivityTask> activitiesOfType = filterByActivityType(activityType);
			// Types with no activities get no section.
			if (!activitiesOfType.isEmpty()) {
				groupTypes.add(activityType);
				groupActivities.add(activitiesOfType);
				activitiesWithoutType.removeAll(activitiesOfType);
			}
		}
		// Activities whose type is not among the task's types are shown in a group of their own.
		if (!activitiesWithoutType.isEmpty()) {
			groupTypes.add(null);
			groupActivities.add(activitiesWithoutType);
		}

		// A single group needs no header to tell it apart.
		boolean mustHiddenHeader = groupActivities.size() == 1;
		for (int i = 0; i < groupActivities.size(); i++) {
			ActivityType activityType = groupTypes.get(i);
			// The ungrouped section, marked by a null type, takes its title from a string
			// resource; every title is upper-cased before it goes to the factory.
			String groupDescription = activityType == null ? getString(R.string.activityTaskGroupTitlekWithoutType) : activityType.getDescription();
			ExpandableSectionActivityTaskFactory factory = new ExpandableSectionActivityTaskFactory(this, task, groupActivities.get(i), adapter,
					groupDescription.toUpperCase(), getViewType(activityType, systemParameters), mustHiddenHeader, true);
			// Sections follow the order of activityTypes, with the ungrouped one last.
			adapter.addSection(factory.makeSection());
		}

		return adapter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activities_lr);

		// Fetched first because the back action and every section need it; the rest of this method
		// assumes it is not null.
		task = TaskExecutionManager.getInstance().getCurrentTask();

		DataResult<ActivityTask> activities = (DataResult<ActivityTask>) getIntent().getSerializableExtra(ID_EXTRA_ACTIVITIES_LIST);
		DataResult<ActivityType> types = (DataResult<ActivityType>) getIntent().getSerializableExtra(ID_EXTRA_ACTIVITIES_ACTIVITY_TYPE_LIST);
		activityTasks = activities.getQueryResult();
		activityTypes = types == null ? new ArrayList<ActivityType>() : types.getQueryResult();
		// Filtering comes before the adapter is built, so the groups only see the kept activities.
		if (getIntent().getBooleanExtra(ID_EXTRA_ACTIVITIES_HAS_TWO_AUTOMATIC_ACTIVITY, false)) {
			activityTasks = filterAutomaticActivities(activityTasks);
		}

		showTaskOptions = getIntent().getBooleanExtra(ID_EXTRA_SHOW_DATA_LOCATION, false)
				|| getIntent().getBooleanExtra(ID_EXTRA_SHOW_MAP_LOCATION, false)
				|| getIntent().getBooleanExtra(ID_EXTRA_SHOW_ANALITICAL_QUERY, false);

		setBackAction(task.getDescription(), new ActionShowTasks(this, true));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_activities_lr_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(createAdapter());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_TASK_OPTIONS, MENU_TASK_OPTIONS, LanguageService.getValue(this, "general.details"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base handling runs for every item, and true is returned whatever was selected.
		super.onOptionsItemSelected(item);

		if (item.getItemId() == MENU_TASK_OPTIONS) {
			// The action picks the activity type whose options apply to the task.
			new ActionShowMapDataLocationTaskAndAnaliticalQueryOption(this, task, null).execute();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem taskOptions = menu.findItem(MENU_TASK_OPTIONS);
		// The title is re-themed on each preparation; the item exists only because
		// onCreateOptionsMenu added it under MENU_TASK_OPTIONS.
		taskOptions.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.details")));
		taskOptions.setVisible(showTaskOptions);
		return true;
	}
}
