/*
 * Shows the item groups of the section being executed and builds its action bar from the shared
 * TaskExecutionManager state. The list comes from a DataResult passed in the launching intent and
 * is rebuilt on every start, after which the list scrolls back to the last selected group. The
 * options menu is refreshed on every resume: its entries show or hide according to whether the
 * task is accelerated, whether another section follows, whether the current section finishes the
 * activity, and whether the search field has focus. The navigation drawer lists the tasks of the
 * current activity type and starts the chosen one.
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
import com.cyvavik.umovandroid.action.ActionActivityItemGroupsBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionFinalizeSection;
import com.cyvavik.umovandroid.action.ActionGoToNextMandatorySection;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.adapter.ItemGroupListAdapterNew;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.actionbar.ItemSearchExpandableListener;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityItemGroupsNew extends TTActionBarActivity implements
		ISearchItemsRequestFocus {

	/**
	 * Intent extra key under which the launching code must put the DataResult holding the item
	 * groups; createListView reads it without a null check.
	 */
	public static final String ID_EXTRA_ITEM_GROUPS_LISTS = "com.cyvavik.umovandroid.view.ActivityItemGroupsNew.ITEM_GROUPS_LIST";

	private ListView listViewItemGroups;

	/**
	 * These three flags are recomputed on every onPrepareOptionsMenu call, so they only reflect
	 * the state as of the last menu refresh.
	 */
	private boolean isExecutionAccelerated;
	private boolean hasNextSection;
	private boolean isActivityFinisherSection;

	/**
	 * The flag passed to the base class is true only when the feature toggle is on and the current
	 * section is not an activity finisher. It is evaluated at construction, so
	 * TaskExecutionManager must already hold a current section when the screen is created.
	 */
	public ActivityItemGroupsNew(){
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity()
				&& !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
	}
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_item_groups_new);
		setBackAction(new ActionActivityItemGroupsBack(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The screen's own items are inflated before the base class handles the menu.
		getMenuInflater().inflate(R.menu.menu_activity_item_groups_new, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuClicked) {
		
		// The drawer toggle gets the click first; when it consumes the click, the switch below is
		// skipped.
		if(isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(menuClicked))
			return true;
		
		super.onOptionsItemSelected(menuClicked);
		
		switch (menuClicked.getItemId()) {
			case R.id.menu_activity_item_groups_new_search:
				break;
				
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
		// Always reports the click as handled, including for ids no case matches.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ServiceProvider serviceProvider = new ServiceProvider(this);
		SectionService sectionService = serviceProvider.getService(SectionService.class);
		CustomThemeService themeService = serviceProvider.getService(CustomThemeService.class);

		//Initializes the variables with the data needed to conclude which options will be available or not.
		isExecutionAccelerated = taskExecutionManager.getCurrentActivityTask().isAccelerated();
		// The next-section entry needs all three flags: for example accelerated true,
		// hasNextSection true and finisher false shows it, while a finisher section hides it even
		// when another section follows.
		hasNextSection = sectionService.hasNextSection(taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentSections());
		isActivityFinisherSection = taskExecutionManager.getCurrentSection().isActivityFinisher();

		//Search Item
		MenuItem searchItem = menu.findItem(R.id.menu_activity_item_groups_new_search);
		searchItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.items.search")));
		searchItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_search"));

		//Finish activity item.
		MenuItem finalizeActivityItem = menu.findItem(R.id.menu_activity_item_groups_new_finalize_activity);
		// The finalize entry never hides; only its title and icon change, between finalizing the
		// whole activity (double check) and finalizing just this section (single check).
		if(sectionService.mustFinalizeActivityAfterFinalizeSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance())){ // Check if can finalize the activity when this current section finalize.
			finalizeActivityItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.finalizeActivity")));
			finalizeActivityItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_double_check"));
		}else{
			finalizeActivityItem.setTitle(customThemeService.getTextWithThemePrimaryColor(getResources().getString(R.string.finalize_section)));
			finalizeActivityItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		}

		//Next Section item.
		MenuItem nextSectionItem = menu.findItem(R.id.menu_activity_item_groups_new_next_section);
		nextSectionItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "criteriaSectionActivity.action.go")));
		nextSectionItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_next"));
		nextSectionItem.setVisible(isExecutionAccelerated && hasNextSection && !isActivityFinisherSection);

		//Cancel activity item.
		menu.findItem(R.id.menu_activity_item_groups_new_cancel_activity)
				.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.cancelActivity")));

		//Collected Menu Item
		final MenuItem collectedItemsItem = menu.findItem(R.id.menu_activity_item_groups_new_collected_items);
		collectedItemsItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.collectedItems")));
		collectedItemsItem.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));
		// Collected items are hidden only when the section service reports a single section whose
		// item completion is just one.
		collectedItemsItem.setVisible(!sectionService.thereIsOnlyOneSectionAndItemCompletionIsJustOne(taskExecutionManager.getCurrentSections()));

		// The keyboard settings entry is shown only while the search bar's input field holds
		// focus; the null checks cover a search bar or input field that does not exist yet.
		if(getSearchBar() != null
				&& getSearchBar().getInputField() != null
				&& getSearchBar().getInputField().hasFocus()) {

			MenuItem itemKeyboard = menu.findItem(R.id.menu_activity_item_groups_keyboard_settings);
			itemKeyboard.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.settingsKeyboard")));
			itemKeyboard.setVisible(true);

		} else {
			menu.findItem(R.id.menu_activity_item_groups_keyboard_settings).setVisible(false);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces onPrepareOptionsMenu to run again so the menu reflects the task state after
		// returning to this screen.
		this.supportInvalidateOptionsMenu();
		getSearchBar().requestFocus();

		// Restores the last query to search (used when the device orientation changes).
		getSearchBar().setTextToSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
	}

	/**
	 * The order matters: createListView assigns listViewItemGroups, which setLastSelectedItemGroup
	 * then uses, so swapping them would dereference a null list view on the first start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		createSearchBar();
		createListView();
		setLastSelectedItemGroup();
	}

	private void createSearchBar(){
		getSearchBar().setActionBarSearchExpandListener(new ItemSearchExpandableListener(this, 2), R.id.menu_activity_item_groups_new_search);
	}

	private void createListView(){
		// A missing extra makes dataResult null and the next line throws; the query result is used
		// as a raw list of item groups.
		DataResult dataResult = (DataResult) this.getIntent().getSerializableExtra(ID_EXTRA_ITEM_GROUPS_LISTS);
		List items = dataResult.getQueryResult();
		listViewItemGroups = (ListView) findViewById(R.id.activity_item_groups_new_list);
		listViewItemGroups.setAdapter(new ItemGroupListAdapterNew(this, items));
	}

	private void setLastSelectedItemGroup(){
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// Scrolls the list to the index stored in the manager, so returning from a group lands on
		// the same position.
		listViewItemGroups.setSelection(taskExecutionManager.getIndexOfLastSelectedItemGroup());
	}

	@Override
	public void clearEditTextSearchItems() {
		// The current item groups screen clears the searchBar's edit text.
		getSearchBar().setTextToSearch("");
	}

	@Override
	public void doRequestFocus() {
		// The current item groups screen request the focus to the edit text of the searchBar.
		this.getSearchBar().requestFocus();
	}

	/**
	 * Builds a fresh adapter each time it is asked, loading the tasks shown for the activity type
	 * currently being executed.
	 */
	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {

		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityType currentActivityType = taskExecutionManager.getCurrentActivityType();
		TaskService taskService = new TaskService(this.getActivity());
		List<Task> tasks = taskService.getTasksToShowOnActivityTasks(currentActivityType);

		return new TaskListAdapterNew(getActivity(), null, tasks, true, true, currentActivityType, true, false);
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {

		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The drawer is closed before the selected task's action runs, with the item taken
				// by its position in the drawer's own adapter.
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew)adapterView.getAdapter()).getItem(position), false).execute();
			}
		};
	}

}
