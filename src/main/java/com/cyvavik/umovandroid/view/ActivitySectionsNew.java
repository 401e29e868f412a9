/*
 * Shows the sections of the current execution, taken from TaskExecutionManager, in a list rebuilt
 * on every onStart with the execution state from the intent. The constructor reads a feature
 * toggle and passes it to the base class. The drawer lists tasks for the current activity type,
 * and clicking one closes the drawer and selects that task. The menu offers checking data,
 * finalizing and cancelling, plus the last executions for activities that show executions on the
 * dashboard. Checking and finalizing are hidden when every section is a consultation, and onResume
 * invalidates the menu so that check runs again.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBackToActivities;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionCheckData;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.ActionShowExecutionsOnDashboard;
import com.cyvavik.umovandroid.adapter.SectionListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Sections of the activity being executed (old interface). Picking a section executes it; a
 * section with data can be cancelled from its row. The menu checks the collected data, finalizes
 * or cancels the activity.
 */
public class ActivitySectionsNew extends TTActionBarActivity {

	/**
	 * Key of the execution state extra, cast to ExecutionState in onCreateBusiness and passed to
	 * the section list adapter.
	 */
	public static final String ID_EXTRA_EXECUTION_STATE = "com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState";

	/**
	 * Menu ids, also used as the order of the items in the menu.
	 */
	private static final int MENU_CHECK_DATA = 1;
	private static final int MENU_FINALIZE_ACTIVITY_TASK = 2;
	private static final int MENU_CANCEL_ACTIVITY_TASK = 3;
	private static final int MENU_LAST_EXECUTIONS = 4;

	private ListView listViewSections;
	/**
	 * Read once in onCreateBusiness and reused by each onStart and by the consultation check when
	 * the menu is prepared.
	 */
	private List<Section> currentSections;
	private ExecutionState executionState;

	/**
	 * The feature toggle is read when the activity object is constructed, before onCreateBusiness
	 * runs, and its value goes to the base class constructor.
	 */
	public ActivitySectionsNew() {
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity());
	}

	/**
	 * True also for an empty list, where there is nothing to collect either.
	 */
	private boolean isAllSectionsAreConsultation() {
		// Returns false at the first non-consultation section; sections [consultation, normal]
		// give false, so check and finalize stay visible.
		for (Section section : currentSections) {
			if (!section.isConsultationSection()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		// The activity type is read from the manager each time the drawer adapter is requested,
		// and the tasks listed are those TaskService returns for it.
		ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
		return new TaskListAdapterNew(getActivity(), null, new TaskService(this).getTasksToShowOnActivityTasks(currentActivityType), true, true, currentActivityType, true, false);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The drawer closes before the task at the clicked position is handed to
				// ActionSelectTaskFromNavigationDrawer.
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew) adapterView.getAdapter()).getItem(position), false).execute();
			}
		};
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sections_new);
		// The back title is the current activity task's description, so an activity task must be
		// in progress in the manager when this screen is created.
		setBackAction(TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription(), new ActionBackToActivities(this));

		listViewSections = (ListView) findViewById(R.id.activity_sections_new_list);
		executionState = (ExecutionState) getIntent().getSerializableExtra(ID_EXTRA_EXECUTION_STATE);
		currentSections = TaskExecutionManager.getInstance().getCurrentSections();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CHECK_DATA, MENU_CHECK_DATA, LanguageService.getValue(this, "general.showSummaryOfInformedData"));
		menu.add(Menu.NONE, MENU_FINALIZE_ACTIVITY_TASK, MENU_FINALIZE_ACTIVITY_TASK, LanguageService.getValue(this, "general.finalizeActivity"));
		menu.add(Menu.NONE, MENU_CANCEL_ACTIVITY_TASK, MENU_CANCEL_ACTIVITY_TASK, LanguageService.getValue(this, "general.cancelActivity"));
		// The last executions of the activity at this location, on the dashboard, for an activity
		// that shows them (which keeps this list shown even with one section).
		if (TaskExecutionManager.getInstance().getCurrentActivityTask().isShowExecutionsOnDashboard()) {
			menu.add(Menu.NONE, MENU_LAST_EXECUTIONS, MENU_LAST_EXECUTIONS, getString(R.string.lastExecutions));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A click on the drawer toggle is consumed here, before the base handling and the menu
		// items see it.
		if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item))
			return true;

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case MENU_CHECK_DATA:
				new ActionCheckData(this, ActivityCheckDataPreviousFlow.UNSPECIFIED, false).execute();
				break;
			case MENU_FINALIZE_ACTIVITY_TASK:
				new ActionFinalizeActivityTask1PrePhotos(this).execute();
				break;
			case MENU_CANCEL_ACTIVITY_TASK:
				new ActionCancelActivityTask(this, true).executeSafety();
				break;
			case MENU_LAST_EXECUTIONS:
				new ActionShowExecutionsOnDashboard(this).execute();
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem checkData = menu.findItem(MENU_CHECK_DATA);
		checkData.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.showSummaryOfInformedData")));
		checkData.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
		checkData.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem finalizeActivity = menu.findItem(MENU_FINALIZE_ACTIVITY_TASK);
		finalizeActivity.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
		finalizeActivity.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		finalizeActivity.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Cancel gets only a themed title, with no icon or show-as-action setting.
		menu.findItem(MENU_CANCEL_ACTIVITY_TASK).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

		// Nothing can be collected in consultation sections, so there is nothing to check or
		// finalize.
		checkData.setVisible(!isAllSectionsAreConsultation());
		finalizeActivity.setVisible(!isAllSectionsAreConsultation());

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Invalidating on resume makes onPrepareOptionsMenu check the sections again after
		// returning from another screen.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on each start, so a section completed or cancelled meanwhile shows its state.
		listViewSections.setAdapter(new SectionListAdapterNew(this, currentSections, executionState));
	}
}
