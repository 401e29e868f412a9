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
import com.cyvavik.umovandroid.action.ActionBackToSections;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionGoToNextMandatorySection;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionSearchItems;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.MasterGroupListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.actionbar.ItemSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Master groups of the current section (old interface), the first level above the item groups
 * when the section has more than one. The list comes in the intent; picking a group goes on to
 * its item groups. It offers the same options as the item groups screen, and its item search
 * starts at the master groups level.
 */
public class ActivityMasterGroupsNew extends TTActionBarActivity implements ISearchItemsRequestFocus {

	public static final String ID_EXTRA_MASTER_GROUPS_LIST = "com.cyvavik.umovandroid.view.ActivityMasterGroupsNew.MASTER_GROUPS_LIST";

	private ListView listViewMasterGroups;

	/**
	 * The drawer follows the same rule as the item groups screen and reads the current section,
	 * which must be set before the screen is built.
	 */
	public ActivityMasterGroupsNew() {
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity()
				&& !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
	}

	/**
	 * Back leaves the master groups for the sections list or, without one, the activities.
	 */
	private LinkedAction createBackAction() {
		return new LinkedAction(this, true) {
			@Override
			public void doAction() {
				TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
				taskExecutionManager.clearValueToFindOnItemsSearch();
				taskExecutionManager.setUsingMasterGroupList(false);

				getResult().setFinishActivity(true);

				if (taskExecutionManager.isUsingSectionList()) {
					getResult().setNextAction(new ActionBackToSections(getActivity()));
				} else {
					getResult().setNextAction(new ActionBackToActivities(getActivity()));
				}
			}

			@Override
			public void saveStateForRestore() {
			}

			@Override
			public void undoAction() {
			}
		};
	}

	private void createListView() {
		@SuppressWarnings("unchecked")
		DataResult<MasterGroup> dataResult = (DataResult<MasterGroup>) getIntent().getSerializableExtra(ID_EXTRA_MASTER_GROUPS_LIST);
		List<MasterGroup> masterGroups = dataResult.getQueryResult();
		listViewMasterGroups = (ListView) findViewById(R.id.activity_item_groups_new_list);
		listViewMasterGroups.setAdapter(new MasterGroupListAdapterNew(this, masterGroups));
	}

	private void createSearchBar() {
		getSearchBar().setActionBarSearchExpandListener(new ItemSearchExpandableListener(this, ActionSearchItems.SEARCH_COMES_FROM_MASTER_GROUPS), R.id.menu_activity_item_groups_new_search);
	}

	@Override
	public void clearEditTextSearchItems() {
		getSearchBar().setTextToSearch("");
	}

	@Override
	public void doRequestFocus() {
		getSearchBar().requestFocus();
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
		return new TaskListAdapterNew(getActivity(), null, new TaskService(this).getTasksToShowOnActivityTasks(currentActivityType), true, true, currentActivityType, true, false);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew) adapterView.getAdapter()).getItem(position), false).execute();
			}
		};
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		// The layout of the item groups screen serves this list as well.
		setContentView(R.layout.activity_item_groups_new);
		setBackAction(createBackAction());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_item_groups_new, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuClicked) {
		if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(menuClicked))
			return true;

		super.onOptionsItemSelected(menuClicked);

		switch (menuClicked.getItemId()) {
			case R.id.menu_activity_item_groups_keyboard_settings:
				getSearchBar().showPopupMenuKeyboardType(this);
				break;
			case R.id.menu_activity_item_groups_new_next_section:
				new ActionGoToNextMandatorySection(this).executeSafety();
				break;
			case R.id.menu_activity_item_groups_new_finalize_activity:
				new ActionFinalizeSection(this).execute();
				break;
			case R.id.menu_activity_item_groups_new_cancel_activity:
				new ActionCancelActivityTask(this, true).executeSafety();
				break;
			case R.id.menu_activity_item_groups_new_collected_items:
				new ActionManageCollectedItemsViewMode(this, null, 1).execute();
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		SectionService sectionService = new SectionService(this);

		boolean isExecutionAccelerated = taskExecutionManager.getCurrentActivityTask().isAccelerated();
		boolean hasNextSection = sectionService.hasNextSection(taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentSections());
		boolean isActivityFinisherSection = taskExecutionManager.getCurrentSection().isActivityFinisher();

		MenuItem searchItem = menu.findItem(R.id.menu_activity_item_groups_new_search);
		searchItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
		searchItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_search"));

		MenuItem finalizeActivityItem = menu.findItem(R.id.menu_activity_item_groups_new_finalize_activity);
		if (sectionService.mustFinalizeActivityAfterFinalizeSection(taskExecutionManager.getCurrentSection(), taskExecutionManager)) {
			finalizeActivityItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
			finalizeActivityItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));
		} else {
			finalizeActivityItem.setTitle(customThemeService.getTextWithThemePrimaryColor(getResources().getString(R.string.finalize_section)));
			finalizeActivityItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		}

		MenuItem nextSectionItem = menu.findItem(R.id.menu_activity_item_groups_new_next_section);
		nextSectionItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "criteriaSectionActivity.action.go")));
		nextSectionItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_next"));
		nextSectionItem.setVisible(isExecutionAccelerated && hasNextSection && !isActivityFinisherSection);

		menu.findItem(R.id.menu_activity_item_groups_new_cancel_activity)
				.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

		MenuItem collectedItemsItem = menu.findItem(R.id.menu_activity_item_groups_new_collected_items);
		collectedItemsItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
		collectedItemsItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
		collectedItemsItem.setVisible(!sectionService.thereIsOnlyOneSectionAndItemCompletionIsJustOne(taskExecutionManager.getCurrentSections()));

		MenuItem keyboardItem = menu.findItem(R.id.menu_activity_item_groups_keyboard_settings);
		if (getSearchBar().getInputField() != null && getSearchBar().getInputField().hasFocus()) {
			keyboardItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
			keyboardItem.setVisible(true);
		} else {
			keyboardItem.setVisible(false);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
		getSearchBar().requestFocus();
		getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on each start, so the status of the groups follows what was collected meanwhile.
		createSearchBar();
		createListView();
		listViewMasterGroups.setSelection(TaskExecutionManager.getInstance().getIndexOfLastSelectedMasterGroup());
	}
}
