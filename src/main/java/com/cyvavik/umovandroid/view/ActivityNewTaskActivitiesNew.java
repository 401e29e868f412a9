/*
 * Reads a list of enabled activities, a location and a task type from the launching intent in
 * onCreateBusiness. It shows each activity's description as a row in a multiple-choice list, where
 * each row position equals that activity's index in enabledActivities. The OK menu item calls
 * confirmNewTask, which turns the checked rows back into activity objects by position. It then
 * hands them, with the location and task type, to ActionSendNewTaskConfirmation inside an
 * ActionBehavior. confirmNewTask relies on the list view and the activity list that
 * onCreateBusiness fills.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionSendNewTaskConfirmation;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of creating a task when the activities of new tasks are chosen by the agent: the
 * enabled activities are listed and the ones checked go with the confirmation of the new task at
 * the chosen location.
 */
public class ActivityNewTaskActivitiesNew extends TTActionBarActivity {

	/**
	 * Extra keys used by the launching screen; as cast in onCreateBusiness, the activities extra
	 * carries a DataResult of EnabledActivity, the location extra a LocationQueryResult and the
	 * task-types extra a single TaskType.
	 */
	public static final String ID_EXTRA_ACTIVITIES = "com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_ACTIVITIES";
	public static final String ID_EXTRA_LOCATION = "com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_LOCATION";
	public static final String ID_EXTRA_TASK_TYPES = "com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_TASK_TYPES";

	private ListView listViewActivities;
	private List<EnabledActivity> enabledActivities;
	private LocationQueryResult locationQueryResult;
	private TaskType taskType;

	/**
	 * Walks positions 0 to size-1 and keeps each activity whose row is checked; the
	 * SparseBooleanArray answers false for positions never checked, so with rows 0 and 2 of three
	 * checked, selectedActivities holds the first and third activity in list order.
	 */
	private void confirmNewTask() {
		final List<EnabledActivity> selectedActivities = new ArrayList<EnabledActivity>();
		SparseBooleanArray checkedPositions = listViewActivities.getCheckedItemPositions();
		for (int i = 0; i < enabledActivities.size(); i++) {
			if (checkedPositions.get(i)) {
				selectedActivities.add(enabledActivities.get(i));
			}
		}

		new ActionBehavior(this, true) {
			@Override
			public void run() {
				// The empty selection is checked inside the behavior, so its message is shown
				// through it and nothing is sent when no activity is chosen.
				if (selectedActivities.isEmpty()) {
					showMessage(getActivity().getString(R.string.selectAtLeastOneActivity));
				} else {
					executeProxyAction(new ActionSendNewTaskConfirmation(getActivity(), locationQueryResult, selectedActivities, taskType));
				}
			}
		}.execute();
	}

	/**
	 * The cast is unchecked because the serializable extra does not keep the generic type of
	 * DataResult.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_task_activities_new);
		setBackAction(LanguageService.getValue(this, "listTasks.action.includeTask"), new ActionBack(this));

		DataResult<EnabledActivity> activities = (DataResult<EnabledActivity>) getIntent().getSerializableExtra(ID_EXTRA_ACTIVITIES);
		// enabledActivities and descriptions below share one order, which is what lets
		// confirmNewTask map list positions back to activities.
		enabledActivities = activities.getQueryResult();
		locationQueryResult = (LocationQueryResult) getIntent().getSerializableExtra(ID_EXTRA_LOCATION);
		taskType = (TaskType) getIntent().getSerializableExtra(ID_EXTRA_TASK_TYPES);

		List<String> descriptions = new ArrayList<String>(enabledActivities.size());
		for (EnabledActivity enabledActivity : enabledActivities) {
			descriptions.add(enabledActivity.getDescription());
		}

		listViewActivities = (ListView) findViewById(R.id.activity_new_task_activities_new_list);
		// Multiple choice mode makes the list keep the checked positions that confirmNewTask
		// reads.
		listViewActivities.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listViewActivities.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, descriptions));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_confirm_add_new_task_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Only the OK item starts the confirmation, while every item is reported as handled by
		// returning true.
		if (item.getItemId() == R.id.menu_activity_confirm_add_new_task_new_ok) {
			confirmNewTask();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem ok = menu.findItem(R.id.menu_activity_confirm_add_new_task_new_ok);
		// The OK title takes the theme's primary colour and its icon comes from the theme's button
		// icon group.
		ok.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
		ok.setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));
		return true;
	}
}
