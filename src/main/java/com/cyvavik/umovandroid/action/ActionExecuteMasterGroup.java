/*
 * Works out from the current section and master group in TaskExecutionManager which item groups
 * apply. It writes the choice back to the manager as the current item group, the groups of the
 * master group and the group list flag. Then it takes one of two protected flow hooks: this class
 * chains to ActionExecuteItemsGroup or opens the item groups screen, and subclasses can override
 * both. saveStateForRestore snapshots the same three manager values, and undoAction writes them
 * back.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.ActivityItemGroupsNew;

import java.util.List;

/**
 * Opens the current master group: picks the item groups it holds (all the section's groups when
 * the section has no master groups) and goes straight to the items of a single group, or lists
 * the groups when there are several. Sections without grouping or with a default item go straight
 * to the items.
 */
public class ActionExecuteMasterGroup extends LinkedAction {

	/**
	 * Snapshot fields, filled by saveStateForRestore and read only by undoAction.
	 */
	private ItemGroup backupOfCurrentItemGroup;
	private List<ItemGroup> backupOfCurrentItemGroupsByMasterGroup;
	private boolean backupOfUsingGroupList;

	public ActionExecuteMasterGroup(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section section = taskExecutionManager.getCurrentSection();

		// A default item, or no grouping flag at all, means groups do not apply, so the group list
		// flag and the current group are cleared. For example, a section grouped only by subgroup
		// and with no default item skips this branch.
		if (section.isUsesDefaultItem() || (!section.isItemGroupingByOnlySubgroup() && !section.isItemGroupingByGroupAndSubgroup())) {
			taskExecutionManager.setUsingGroupList(false);
			taskExecutionManager.setCurrentItemGroup(null);
			flowWithOnlyOneItemGroup();
			return;
		}

		List<ItemGroup> itemGroups = getItemGroupsOfCurrentMasterGroup(taskExecutionManager);
		// Stored before the size check, so the manager holds this master group's list whichever
		// branch follows, including the empty one.
		taskExecutionManager.setCurrentItemGroupsByCurrentMasterGroup(itemGroups);

		// With no groups, the message is shown and an undo is requested, and no next action or
		// intent is set.
		if (itemGroups.isEmpty()) {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.noItems"));
			getResult().setUndo(true);
		} else if (itemGroups.size() == 1) {
			taskExecutionManager.setUsingGroupList(false);
			taskExecutionManager.setCurrentItemGroup(itemGroups.get(0));
			flowWithOnlyOneItemGroup();
		} else {
			taskExecutionManager.setUsingGroupList(true);
			flowWithManyItemGroups(itemGroups);
		}
	}

	/**
	 * With a master group only its own item groups are taken; without one every item group of the
	 * section is.
	 */
	private List<ItemGroup> getItemGroupsOfCurrentMasterGroup(TaskExecutionManager taskExecutionManager) {
		MasterGroup masterGroup = taskExecutionManager.getCurrentMasterGroup();

		if (masterGroup == null)
			return taskExecutionManager.getCurrentItemGroups();

		return new ItemGroupService(getActivity()).getItemGroupsByMasterGroup(taskExecutionManager.getCurrentItemGroups(), masterGroup);
	}

	protected void flowWithOnlyOneItemGroup() {
		getResult().setNextAction(new ActionExecuteItemsGroup(getActivity()));
	}

	protected void flowWithManyItemGroups(List<ItemGroup> itemGroups) {
		Intent intent = new Intent(getActivity(), ActivityItemGroupsNew.class);
		// CLEAR_TOP makes Android reuse an item groups screen already in the back stack by closing
		// the screens above it, instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The groups are wrapped in a DataResult so they can travel as an intent extra.
		intent.putExtra(ActivityItemGroupsNew.ID_EXTRA_ITEM_GROUPS_LISTS, new DataResult<ItemGroup>(itemGroups));
		getResult().setIntent(intent);
	}

	@Override
	public void saveStateForRestore() {
		backupOfCurrentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
		backupOfCurrentItemGroupsByMasterGroup = TaskExecutionManager.getInstance().getCurrentItemGroupsFromCurrentMasterGroup();
		backupOfUsingGroupList = TaskExecutionManager.getInstance().isUsingGroupList();
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setCurrentItemGroup(backupOfCurrentItemGroup);
		TaskExecutionManager.getInstance().setCurrentItemGroupsByCurrentMasterGroup(backupOfCurrentItemGroupsByMasterGroup);
		TaskExecutionManager.getInstance().setUsingGroupList(backupOfUsingGroupList);
	}
}
