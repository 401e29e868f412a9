/*
 * Shows the activities passed in the intent as a list and offers a navigation drawer of tasks for
 * switching. The list is rebuilt from the intent extra in onStart, so each return to the screen
 * makes a fresh adapter bound to the task TaskExecutionManager holds at that moment. Picking a
 * task in the drawer closes it and hands the task to ActionSelectTaskFromNavigationDrawer.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.adapter.ActivitiesListAdapter;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Activities of the task being executed (old interface), when it has more than one. Picking an
 * activity starts it; an incomplete one can be cancelled from its row. Back returns to the tasks.
 */
public class ActivityActivitiesNew extends TTActionBarActivity {

	public static final String ID_EXTRA_ACTIVITIES_LIST = "com.cyvavik.umovandroid.view.ActivityActivitiesNew.activitiesList";

	private ListView listViewActivities;

	/**
	 * The value read from the feature toggle goes to the base class once, when the activity object
	 * is created.
	 */
	public ActivityActivitiesNew() {
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity());
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
		// The drawer lists the tasks TaskService gives for the current activity type.
		return new TaskListAdapterNew(getActivity(), null, new TaskService(this).getTasksToShowOnActivityTasks(currentActivityType), true, true, currentActivityType, true, false);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The drawer is closed before the selection action runs; the cast relies on the
				// drawer's adapter being the TaskListAdapterNew built above.
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew) adapterView.getAdapter()).getItem(position), false).execute();
			}
		};
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activities_new);

		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		setBackAction(task.getDescription(), new ActionShowTasks(this, true));

		// Kept in a field because onStart, not this method, fills it.
		listViewActivities = (ListView) findViewById(R.id.activity_activities_new_list);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		super.onStart();
		// The activities extra must be present, since it is read without a null check.
		DataResult<ActivityTask> activities = (DataResult<ActivityTask>) getIntent().getSerializableExtra(ID_EXTRA_ACTIVITIES_LIST);
		List<ActivityTask> activityTasks = activities.getQueryResult();
		listViewActivities.setAdapter(new ActivitiesListAdapter(this, activityTasks, TaskExecutionManager.getInstance().getCurrentTask()));
	}
}
