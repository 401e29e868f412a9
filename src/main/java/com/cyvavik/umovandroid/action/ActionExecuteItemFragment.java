/*
 * Dispatches on the items view mode number held by TaskExecutionManager. Mode 1 runs a search and
 * mode 3 runs a tags filter here, and both hand their result to the fragment. Modes 2, 4 and 5
 * chain to other actions, and 0 or any other value loads the master groups. Queries run on the
 * action's own thread, and only the fragment calls are posted through runOnUiThread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;

/**
 * Fills the items fragment when it is created, in the items view mode in use: the master group,
 * subgroups and items of the normal mode, or again the search, collected, not collected, tags or
 * featured items filter. A navigation between master groups always starts in the normal mode.
 */
public class ActionExecuteItemFragment extends LinkedAction {

	private final ItemsFragmentMD itemsFragment;
	/**
	 * Set by the caller before running. When true, the mode is reset to 0 first, so the switch
	 * always takes the default branch.
	 */
	private boolean actionFromMasterGroupNavigation;

	public ActionExecuteItemFragment(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.itemsFragment = itemsFragment;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		// For example, mode 3 with this flag set becomes 0, so the tags filter is dropped and the
		// master groups load; the reset is stored, so later runs also start in mode 0.
		if (actionFromMasterGroupNavigation)
			taskExecutionManager.setModeShowItems(0);

		switch (taskExecutionManager.getModeShowItems()) {
			case 1:
				// An empty search text cannot filter, so the mode is stored back as 0 and the
				// master groups load; the next run will not try the search again.
				if (TextUtils.isEmpty(taskExecutionManager.getValueToFindOnItemsSearch())) {
					taskExecutionManager.setModeShowItems(0);
					loadMasterGroups();
				} else {
					loadSearchResult(taskExecutionManager);
				}
				break;
			case 2:
				// Modes 2 and 4 both chain to ActionManageCollectedItemsViewMode and differ only
				// in the value passed, 1 or 2.
				getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, 1));
				break;
			case 3:
				loadItemsTagsFilterResult(taskExecutionManager);
				break;
			case 4:
				getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, 2));
				break;
			case 5:
				getResult().setNextAction(new ActionShowOnlyItemsWithAdditionalInfo(getActivity(), itemsFragment));
				break;
			default:
				loadMasterGroups();
				break;
		}
	}

	private void loadItemsTagsFilterResult(TaskExecutionManager taskExecutionManager) {
		Section section = taskExecutionManager.getCurrentSection();
		// The selected tags are matched within the current section and task, and the result goes
		// to the fragment through the same filter path as a search.
		DataResult<Item> dataResult = new ItemService(getActivity()).retrieveByItemsTagsAndSectionId(taskExecutionManager.getSelectedItemsTags(),
				section, taskExecutionManager.getCurrentTask(), taskExecutionManager);

		loadResultFromItemsFilter(dataResult);
	}

	private void loadMasterGroups() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemsFragment.loadMasterGroups(true);
			}
		});
	}

	private void loadResultFromItemsFilter(final DataResult<Item> dataResult) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemsFragment.loadResultFromItemsFilter(dataResult);
			}
		});
	}

	private void loadSearchResult(TaskExecutionManager taskExecutionManager) {
		ItemService itemService = new ItemService(getActivity());
		DataResult<Item> dataResult = itemService.searchItems(itemService.createItemQueryForSearch(taskExecutionManager.getValueToFindOnItemsSearch()),
				taskExecutionManager.getCurrentTask(), taskExecutionManager.getCurrentSection(), null, null, taskExecutionManager);

		loadResultFromItemsFilter(dataResult);
	}

	public void setActionFromMasterGroupNavigation(boolean actionFromMasterGroupNavigation) {
		this.actionFromMasterGroupNavigation = actionFromMasterGroupNavigation;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
