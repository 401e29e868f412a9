/*
 * Decides, when a section's items are entered, whether to open a single item directly or to show
 * the item list screen. A default-item section goes straight to ActionExecuteItem. Otherwise
 * doAction fills the shared fields from the task manager and, on the old UI, resets the search
 * state and may count the items first. showItems then runs the single item when mustExecuteItem
 * allows it, or opens ActivityItemsNew. saveStateForRestore and undoAction preserve the task
 * manager's search text, cached search result and item-list flag.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SearchItemsSettingsService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;

import java.util.List;

public class ActionExecuteItemsGroup extends LinkedAction {

	/**
	 * Counted only on the old UI with quantity validation enabled. Otherwise it keeps its previous
	 * value, 0 on a new instance, so the old-UI rule in mustExecuteItem is then not met.
	 */
	private int quantityOfItems;
	private ItemService itemService;
	private ItemGroup currentGroup;
	private Section currentSection;
	private Task currentTask;
	private TaskExecutionManager taskExecutionManager;
	private SystemParametersService systemParametersService;
	private FeatureToggleService featureToggleService;

	private SearchItemsSettingsService searchItemsSettingsService;
	private String backupOfValueToFindOnItemsSearch;
	private List<Item> backupOfPreviousFoundItems;
	private boolean backupOfUsingItemListFlag;

	public ActionExecuteItemsGroup(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	public ActionExecuteItemsGroup(Activity activity, boolean linked) {
		super(activity, linked);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	private void configureNoItemsMessage() {
		getResult().setMessage(
				getActivity().getResources().getString(R.string.noItems),
				new ActionMessage.ActionMessageCallback() {
					@Override
					public void onMessageDismissed(boolean userDecision) {
						// Runs whatever the user decides and always leads back through
						// ActionActivityItemsBack.
						getResult().setNextAction(
								new ActionActivityItemsBack(getActivity()));
					}
				});
	}

	private void createSearchItemsSettings() {
		Section section = TaskExecutionManager.getInstance()
				.getCurrentSection();
		searchItemsSettingsService = new SearchItemsSettingsService(
				getActivity());
		boolean existsSearchSettingsForThisSection = searchItemsSettingsService
				.existsSearchItemsSettingsBySectionId(section.getId());
		if (!existsSearchSettingsForThisSection)
			searchItemsSettingsService
					.createSearchItemsSettingsBySection(section);
	}

	private boolean doNotUsesMasterGroupAndItemGroup() {
		boolean isUsingMasterGroupList = TaskExecutionManager.getInstance()
				.isUsingMasterGroupList();

		boolean isUsingItemGroupList = TaskExecutionManager.getInstance()
				.isUsingGroupList();

		return !isUsingMasterGroupList && !isUsingItemGroupList;
	}

	private void executeItem(Item item, boolean isUsingItemList) {
		TaskExecutionManager.getInstance().setUsingItemList(isUsingItemList);
		getResult()
				.setNextAction(
						new ActionExecuteItem(getActivity(), item,
								TaskExecutionManager.getInstance()
										.getCurrentSection()));
	}

	private List<Item> getItems() {
		List<Item> items;
		// A cached search result in the task manager is used ahead of a database load; a loaded
		// result is cached there for later calls.
		if (taskExecutionManager.getCurrentItemsSearchResult() == null) {
			DataResult<Item> dataResult = loadItems(systemParametersService,
					itemService, currentTask, currentSection, currentGroup);
			items = dataResult.getQueryResult();
			taskExecutionManager.setCurrentItemsSearchResult(items);
		} else
			items = taskExecutionManager.getCurrentItemsSearchResult();
		return items;
	}

	private DataResult<Item> loadItems(
			SystemParametersService systemParametersService,
			ItemService itemService, Task currentTask, Section currentSection,
			ItemGroup currentGroup) {
		// Without mustGoToNextItem at most two items are requested; with it, the system
		// parameter's list limit applies.
		int limitTo = 2;
		if (currentSection.isMustGoToNextItem()) {
			limitTo = systemParametersService.getSystemParameters()
					.getLimitListItems();
		}
		return itemService.retrieveItemsForList(currentSection, currentGroup,
				currentTask, limitTo, TaskExecutionManager.getInstance(), false);
	}

	private boolean mustExecuteItem() {
		boolean mustExecuteItem;
		// The old UI relies on the count made in doAction. The new UI counts now and also requires
		// that no master group list or item group list is in use. Both need showSingleItem and
		// executeItemOnlyBySearch turned off.
		if (featureToggleService.getFeatureToggle().isOldUIVersion())
			mustExecuteItem = (quantityOfItems == 1
					&& !this.currentSection.isShowSingleItem() && !this.currentSection
					.isExecuteItemOnlyBySearch());
		else
			mustExecuteItem = doNotUsesMasterGroupAndItemGroup()
					&& !currentSection.isShowSingleItem()
					&& !currentSection.isExecuteItemOnlyBySearch()
					&& thereIsOnlyOneItem();
		return mustExecuteItem;
	}

	private void showItems() {
		// Search settings are created for the section when missing, before deciding how items are
		// shown.
		createSearchItemsSettings();
		taskExecutionManager = TaskExecutionManager.getInstance();
		currentTask = taskExecutionManager.getCurrentTask();
		// Task and section are re-read here, but currentGroup keeps the value set in doAction.
		currentSection = taskExecutionManager.getCurrentSection();
		if (mustExecuteItem()) {
			List<Item> items = getItems();
			// A null or empty list, for example an empty cached search result, shows the no-items
			// message instead.
			if (items != null && items.size() > 0)
				executeItem(items.get(0), false);
			else
				configureNoItemsMessage();
		} else
			setUsingItemsListAndShowItems();
	}

	private boolean thereIsOnlyOneItem() {
		return itemService.countItemsToList(currentTask, currentSection,
				currentGroup) == 1;
	}

	@Override
	public void doAction() {
		// Default-item sections bypass counting, search and the list entirely.
		if (TaskExecutionManager.getInstance().getCurrentSection()
				.isUsesDefaultItem()) {
			executeItem(
					TaskExecutionManager.getInstance().getCurrentSection()
							.getDefaultItem(), false);
			return;
		}

		taskExecutionManager = TaskExecutionManager.getInstance();
		systemParametersService = new SystemParametersService(getActivity());
		featureToggleService = new FeatureToggleService();
		currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		currentGroup = TaskExecutionManager.getInstance()
				.getCurrentItemGroup();
		itemService = new ItemService(getActivity());
		if (featureToggleService.getFeatureToggle().isOldUIVersion()) {
			// The old UI resets the last selected index unless the caller is ActivityFieldsNew. It
			// always clears the search text and the cached result, so getItems reloads from the
			// database.
			if (!(getActivity() instanceof ActivityFieldsNew))
				taskExecutionManager.setIndexOfLastSelectedItem(0);

			taskExecutionManager.setValueToFindOnItemsSearch("");
			taskExecutionManager.setCurrentItemsSearchResult(null);
			if (!featureToggleService.getFeatureToggle()
					.isDisableQuantityItemsValidationOnOldUi()) {
				quantityOfItems = itemService.countItemsToList(currentTask,
						currentSection, currentGroup);
				// With zero items the action stops at the message, before search settings are
				// created.
				if (quantityOfItems == 0) {
					configureNoItemsMessage();
				} else
					showItems();
			} else
				showItems();

		} else
			showItems();
	}

	@Override
	public void saveStateForRestore() {
		// The last selected index is not captured, so undoAction leaves its reset in place.
		this.backupOfValueToFindOnItemsSearch = TaskExecutionManager
				.getInstance().getValueToFindOnItemsSearch();
		this.backupOfPreviousFoundItems = TaskExecutionManager.getInstance()
				.getCurrentItemsSearchResult();
		this.backupOfUsingItemListFlag = TaskExecutionManager.getInstance()
				.isUsingItemList();
	}

	protected void setUsingItemsListAndShowItems() {
		// The flag is set before the list screen is requested; undoAction restores its prior
		// value.
		TaskExecutionManager.getInstance().setUsingItemList(true);
		showItemsList();
	}

	protected void showItemsList() {
		Intent it;
		it = new Intent(getActivity(), ActivityItemsNew.class);
		// CLEAR_TOP reuses an ActivityItemsNew already on the back stack and closes the screens
		// above it.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(it);
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(
				this.backupOfValueToFindOnItemsSearch);
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(
				this.backupOfPreviousFoundItems);
		TaskExecutionManager.getInstance().setUsingItemList(
				this.backupOfUsingItemListFlag);
	}

}
