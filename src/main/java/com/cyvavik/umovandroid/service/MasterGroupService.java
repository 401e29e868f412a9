package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.MasterGroupDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Master groups (groups) above the item groups of a section.
 */
public class MasterGroupService extends CrudService<MasterGroup> {

	public MasterGroupService(Context context) {
		super(new MasterGroupDAO(context));
	}

	/**
	 * Drops every master group whose id is not in the given list (those still used by item
	 * groups).
	 */
	public void deleteMasterGroupWithNotInById(List<Long> masterGroupIds) {
		// Loads every master group and checks each id against the list; an empty list deletes them
		// all.
		for (MasterGroup masterGroup : retrieveAll().getQueryResult()) {
			if (!masterGroupIds.contains(masterGroup.getId())) {
				delete(masterGroup);
			}
		}
	}

	/**
	 * The alert icon marks the master group holding the item left incomplete in this section; the
	 * completed icon a master group whose item groups were all completed on the current activity.
	 */
	public void manageStatusIcon(Section section, MasterGroup masterGroup, FieldHistoricalService fieldHistoricalService, ImageView statusIcon) {
		ItemGroupService itemGroupService = new ItemGroupService(getContext());
		ExecutionState executionState = new ExecutionStateService(getContext()).getExecutionState();
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();

		// The alert takes precedence over the completed icon. A subgroup id of 0 skips the lookup.
		if (executionState != null && executionState.getIncompleteItemSectionId() == section.getId()
				&& executionState.getIncompleteItemSubgroupId() != 0) {
			ItemGroup incompleteItemGroup = itemGroupService.retrieveById(executionState.getIncompleteItemSubgroupId());
			if (incompleteItemGroup != null && incompleteItemGroup.getMasterGroupId() == masterGroup.getId()) {
				statusIcon.setImageResource(R.drawable.icon_alert);
				statusIcon.setVisibility(View.VISIBLE);
				return;
			}
		}

		List<ItemGroup> itemGroups = itemGroupService.getItemGroupsByMasterGroup(taskExecutionManager.getCurrentItemGroups(), masterGroup);
		// Completion needs an activity historical and at least one item group, so a master group
		// with no item groups in the current execution never shows the completed icon.
		boolean completed = activityHistorical != null && !itemGroups.isEmpty();
		for (ItemGroup itemGroup : itemGroups) {
			// Stops at the first item group not completed in this section.
			if (!completed) {
				break;
			}
			completed = activityHistorical.containsCompletedItemGroupId(section.getId(), itemGroup.getId());
		}

		if (completed) {
			statusIcon.setImageResource(R.drawable.icon_completed);
			statusIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so no space is kept for the icon.
			statusIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The master groups of the given item groups, each with its item count in the current
	 * section, in exhibition order.
	 */
	public List<MasterGroup> retrieveMasterGroupsWithCountItems(List<ItemGroup> itemGroups) {
		// Distinct master group ids, in the order first met; ids with no stored master group are
		// dropped below.
		List<Long> masterGroupIds = new ArrayList<Long>();
		for (ItemGroup itemGroup : itemGroups) {
			if (!masterGroupIds.contains(itemGroup.getMasterGroupId())) {
				masterGroupIds.add(itemGroup.getMasterGroupId());
			}
		}

		List<MasterGroup> masterGroups = new ArrayList<MasterGroup>();
		for (Long masterGroupId : masterGroupIds) {
			MasterGroup masterGroup = retrieveById(masterGroupId);
			if (masterGroup != null) {
				masterGroups.add(masterGroup);
			}
		}

		// Lower exhibition order first. Ties are broken by description without regard to case, and
		// a null description compares as the text "null".
		Collections.sort(masterGroups, new Comparator<MasterGroup>() {
			@Override
			public int compare(MasterGroup first, MasterGroup second) {
				if (first.getExhibitionOrder() != second.getExhibitionOrder()) {
					return first.getExhibitionOrder() - second.getExhibitionOrder();
				}
				return String.valueOf(first.getDescription()).compareToIgnoreCase(String.valueOf(second.getDescription()));
			}
		});

		// Counts are taken against the section the execution is in now, not one passed in.
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		return new CountItemsFromMasterGroupOrItemGroupService(getContext(), currentSection).getMasterGroupListWithCountItems(masterGroups);
	}
}
