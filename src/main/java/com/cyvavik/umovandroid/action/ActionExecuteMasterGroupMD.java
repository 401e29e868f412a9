package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;

import java.util.List;

/**
 * Material design variant of ActionExecuteMasterGroup, run by the items fragment: instead of
 * opening a screen, the item groups of the master group are shown as subgroups on the fragment,
 * with the last selected one (or the first) as the current group.
 */
public class ActionExecuteMasterGroupMD extends ActionExecuteMasterGroup {

	private final ItemsFragmentMD itemsFragment;

	public ActionExecuteMasterGroupMD(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity);
		this.itemsFragment = itemsFragment;
	}

	@Override
	protected void flowWithOnlyOneItemGroup() {
		loadSubgroupsOnFragment();
	}

	@Override
	protected void flowWithManyItemGroups(List<ItemGroup> itemGroups) {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ItemGroup currentItemGroup = taskExecutionManager.getCurrentItemGroup();

		// The current group is kept only if it belongs to this master group; otherwise the
		// section's last selected group is used if it does, else the first. The list always has at
		// least two groups here.
		if (currentItemGroup == null || !containsItemGroup(itemGroups, currentItemGroup)) {
			ItemGroup lastItemGroupSelected = taskExecutionManager.getCurrentSection().getLastItemGroupSelected();

			if (lastItemGroupSelected != null && containsItemGroup(itemGroups, lastItemGroupSelected))
				taskExecutionManager.setCurrentItemGroup(lastItemGroupSelected);
			else
				taskExecutionManager.setCurrentItemGroup(itemGroups.get(0));
		}

		loadSubgroupsOnFragment();
	}

	/**
	 * Groups are matched by id, so a different object for the same group still counts.
	 */
	private boolean containsItemGroup(List<ItemGroup> itemGroups, ItemGroup itemGroup) {
		for (ItemGroup group : itemGroups) {
			if (group.getId() == itemGroup.getId())
				return true;
		}

		return false;
	}

	private void loadSubgroupsOnFragment() {
		// Posted to the UI thread because it changes the fragment's views.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemsFragment.loadSubgroups(true);
			}
		});
	}
}
