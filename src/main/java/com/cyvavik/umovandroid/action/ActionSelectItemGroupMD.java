package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;

/**
 * Tap on a subgroup of the items screen's subgroup strip: the subgroup becomes the current item
 * group, the strip marks it and its items are listed from the top.
 */
public class ActionSelectItemGroupMD extends LinkedAction {

	private final ItemsFragmentMD itemsFragment;
	private final ItemGroup itemGroup;
	private ItemGroup backupOfCurrentItemGroup;

	public ActionSelectItemGroupMD(Activity activity, ItemsFragmentMD itemsFragment, ItemGroup itemGroup) {
		super(activity, false);
		this.itemsFragment = itemsFragment;
		this.itemGroup = itemGroup;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.setCurrentItemGroup(itemGroup);
		// The last selected item index is reset to 0 because it pointed into the previous group's
		// items.
		taskExecutionManager.setIndexOfLastSelectedItem(0);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Fragment views are reloaded on the UI thread.
				itemsFragment.loadSubgroups(true);
			}
		});
	}

	@Override
	public void saveStateForRestore() {
		backupOfCurrentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
	}

	@Override
	public void undoAction() {
		// Undo puts back only the item group; the item index stays at 0.
		TaskExecutionManager.getInstance().setCurrentItemGroup(backupOfCurrentItemGroup);
	}
}
