package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.ItemGroupDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.CountItemsFromMasterGroupOrItemGroup;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Item groups (subgroups) of the items of a section: which of them a section offers on a task,
 * with their item counts, and whether each one was completed on the current activity.
 */
public class ItemGroupService extends CrudService<ItemGroup> {

	public ItemGroupService(Context context) {
		super(new ItemGroupDAO(context));
	}

	/**
	 * Drops every item group whose id is not in the given list (the groups still used by items).
	 */
	public void deleteItemGroupWithNotInById(List<Long> itemGroupIds) {
		// Every group is loaded and deleted one by one. An empty list deletes every group, and
		// each contains check scans the whole list.
		for (ItemGroup itemGroup : retrieveAll().getQueryResult()) {
			if (!itemGroupIds.contains(itemGroup.getId())) {
				delete(itemGroup);
			}
		}
	}

	/**
	 * Returns an empty list, never null, when either argument is null.
	 */
	public List<ItemGroup> getItemGroupsByMasterGroup(List<ItemGroup> itemGroups, MasterGroup masterGroup) {
		List<ItemGroup> itemGroupsOfMasterGroup = new ArrayList<ItemGroup>();
		if (itemGroups != null && masterGroup != null) {
			for (ItemGroup itemGroup : itemGroups) {
				if (itemGroup.getMasterGroupId() == masterGroup.getId()) {
					itemGroupsOfMasterGroup.add(itemGroup);
				}
			}
		}
		return itemGroupsOfMasterGroup;
	}

	/**
	 * The alert icon marks the group of the item left incomplete in this section; the completed
	 * icon a group completed on the current activity; otherwise no icon.
	 */
	public void manageStatusIcon(Section section, ItemGroup itemGroup, FieldHistoricalService fieldHistoricalService, ImageView statusIcon) {
		ExecutionState executionState = new ExecutionStateService(getContext()).getExecutionState();
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

		// The alert wins over the completed icon: a group still in the completed set can hold the
		// incomplete item. section and itemGroup must not be null.
		if (executionState != null && executionState.getIncompleteItemSectionId() == section.getId()
				&& executionState.getIncompleteItemSubgroupId() == itemGroup.getId()) {
			statusIcon.setImageResource(R.drawable.icon_alert);
			statusIcon.setVisibility(View.VISIBLE);
		} else if (activityHistorical != null && activityHistorical.containsCompletedItemGroupId(section.getId(), itemGroup.getId())) {
			statusIcon.setImageResource(R.drawable.icon_completed);
			statusIcon.setVisibility(View.VISIBLE);
		} else {
			statusIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The group of the item is no longer completed once one of its items is cancelled or emptied.
	 */
	public void removeItemGroupOfCompletedItemGroups(Item item, TaskExecutionManager taskExecutionManager, Section section) {
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		// section must not be null here. The historical is written only when it actually held the
		// item's group.
		if (activityHistorical != null && item != null
				&& activityHistorical.containsCompletedItemGroupId(section.getId(), item.getItemGroupId())) {
			activityHistorical.removeCompletedItemGroupId(section.getId(), item.getItemGroupId());
			new ActivityHistoricalService(getContext()).update(activityHistorical);
		}
	}

	/**
	 * Every group the items of the section fall in, for the current task when there is one.
	 */
	public DataResult<ItemGroup> retrieveItemGroupBySection(Section section) {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		// Without a current task, 0 is used for both the task id and the location id.
		long taskId = task != null ? task.getId() : 0;
		long locationId = task != null ? task.getLocationId() : 0;
		return retrieveItemGroupsFromSectionTaskLocal(section, taskId, locationId);
	}

	/**
	 * The groups that have items in the section for the task and its location (or in the
	 * section's mix), each with its item count, in exhibition order.
	 */
	public DataResult<ItemGroup> retrieveItemGroupsFromSectionTaskLocal(Section section, long taskId, long locationId) {
		// A section with a mix counts only the items of its mix, whatever the task and location.
		// Otherwise items are filtered by task and location.
		Cursor cursor = section.hasMixId()
				? new ItemMixService(getContext()).countFromItemGroup(section.getMixId())
				: new ItemService(getContext()).countItemsFromItemGroup(section, taskId, locationId);
		List<CountItemsFromMasterGroupOrItemGroup> counts =
				new CountItemsFromMasterGroupOrItemGroupService(getContext(), section).getCountItemsFromMasterGroupOrItemGroup(cursor);

		List<ItemGroup> itemGroups = new ArrayList<ItemGroup>();
		Set<Long> added = new HashSet<Long>();
		for (CountItemsFromMasterGroupOrItemGroup count : counts) {
			// The count rows also carry a master group id, so one group id can come more than
			// once. Only its first row is used. Ids with no stored group are skipped.
			if (added.add(count.getGroupId())) {
				ItemGroup itemGroup = retrieveById(count.getGroupId());
				if (itemGroup != null) {
					itemGroup.setCountItems(count.getItemsCounter());
					itemGroups.add(itemGroup);
				}
			}
		}

		// Orders by exhibition order ascending, then by description ignoring case. A null
		// description compares as the text "null".
		Collections.sort(itemGroups, new Comparator<ItemGroup>() {
			@Override
			public int compare(ItemGroup first, ItemGroup second) {
				if (first.getExhibitionOrder() != second.getExhibitionOrder()) {
					return first.getExhibitionOrder() - second.getExhibitionOrder();
				}
				return String.valueOf(first.getDescription()).compareToIgnoreCase(String.valueOf(second.getDescription()));
			}
		});
		// Always succeeds; a section without groups gives an empty list.
		return new DataResult<ItemGroup>(true, "", itemGroups);
	}

	/**
	 * The master groups of the given item groups, each once.
	 */
	public List<Long> retrieveMasterGroupId(List<Long> itemGroupIds) {
		List<Long> masterGroupIds = new ArrayList<Long>();
		for (ItemGroup itemGroup : retrieveAll().getQueryResult()) {
			// The result follows the order of retrieveAll, not that of the given ids, and holds no
			// duplicates.
			if (itemGroupIds.contains(itemGroup.getId()) && !masterGroupIds.contains(itemGroup.getMasterGroupId())) {
				masterGroupIds.add(itemGroup.getMasterGroupId());
			}
		}
		return masterGroupIds;
	}

	/**
	 * Each group is checked and stored on its own, so the historical can be written once per group
	 * whose state changed.
	 */
	public void verifyItemGroupIsCompleted(Task task, ActivityHistorical activityHistorical, Section section, Set<ItemGroup> itemGroups, TaskExecutionManager taskExecutionManager) {
		for (ItemGroup itemGroup : itemGroups) {
			verifyItemGroupIsCompleted(task, activityHistorical, section, itemGroup, taskExecutionManager);
		}
	}

	/**
	 * Marks the group completed or not on the activity historical, by the section's group
	 * completion mode: 0 at least one item collected and every mandatory item collected, 1 any
	 * item collected, 2 every item collected.
	 */
	public void verifyItemGroupIsCompleted(Task task, ActivityHistorical activityHistorical, Section section, ItemGroup itemGroup, TaskExecutionManager taskExecutionManager) {
		if (task == null || activityHistorical == null || section == null || itemGroup == null) {
			return;
		}

		ItemService itemService = new ItemService(getContext());
		Set<Long> collectedItemIds = new HashSet<Long>();
		// Keys join an item id with its duplicate grouping. Only the item id is kept, so any
		// collected duplicate counts the item as collected.
		for (String key : itemService.getItemsIdsByItemsWithFieldHistoricals(section, taskExecutionManager)) {
			collectedItemIds.add(Long.parseLong(FieldHistoricalService.getItemIdForKeyItemIdAndGroupingDuplicateItemId(key)));
		}

		// Counts cover only the section's items on this task and location that belong to this
		// group.
		int items = 0;
		int collected = 0;
		boolean allMandatoryCollected = true;
		for (Item item : itemService.retrieveItemsFromSectionFilteredByItemsTask(section, task.getId(), task.getLocationId()).getQueryResult()) {
			if (item.getItemGroupId() != itemGroup.getId()) {
				continue;
			}
			items++;
			boolean itemCollected = collectedItemIds.contains(item.getId());
			if (itemCollected) {
				collected++;
			} else if (item.isMandatory()) {
				allMandatoryCollected = false;
			}
		}

		boolean completed;
		// Example: a group of 3 items, 1 mandatory, with 2 collected including the mandatory one.
		// This is completed in mode 0 and mode 1, not in mode 2. An unknown mode acts as 0. A
		// group with no items is never completed.
		switch (section.getGroupAndSubgroupCheckCompletionMode()) {
			case 1:
				completed = collected > 0;
				break;
			case 2:
				completed = items > 0 && collected == items;
				break;
			default:
				completed = collected > 0 && allMandatoryCollected;
				break;
		}

		boolean wasCompleted = activityHistorical.containsCompletedItemGroupId(section.getId(), itemGroup.getId());
		// The historical is updated only when the state flips, so repeated checks cost no writes.
		if (completed != wasCompleted) {
			if (completed) {
				activityHistorical.addCompletedItemGroupId(section.getId(), itemGroup.getId());
			} else {
				activityHistorical.removeCompletedItemGroupId(section.getId(), itemGroup.getId());
			}
			new ActivityHistoricalService(getContext()).update(activityHistorical);
		}
	}
}
