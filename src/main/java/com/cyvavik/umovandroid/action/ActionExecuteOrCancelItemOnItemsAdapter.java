package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;

/**
 * Action icon of an item row: in sections that allow duplicate items it adds one more occurrence
 * of the item, otherwise it removes what was collected for the item.
 */
public class ActionExecuteOrCancelItemOnItemsAdapter extends LinkedAction {

	private final Section section;
	private final Item item;
	private final ItemsFragmentMD itemsFragment;
	private final Runnable runnableToRemoveItemAndRefreshAdapter;

	public ActionExecuteOrCancelItemOnItemsAdapter(Activity activity, Section section, Item item, ItemsFragmentMD itemsFragment,
			Runnable runnableToRemoveItemAndRefreshAdapter) {
		// No processing dialog; the row action only chains the next action.
		super(activity, false);
		this.section = section;
		this.item = item;
		this.itemsFragment = itemsFragment;
		this.runnableToRemoveItemAndRefreshAdapter = runnableToRemoveItemAndRefreshAdapter;
	}

	@Override
	public void doAction() {
		// With duplicates allowed, the item runs again as a new occurrence.
		if (section.isAllowDuplicateItems()) {
			getResult().setNextAction(new ActionExecuteItem(getActivity(), item, section));
		} else {
			// Only the cancel path gets the fragment and the runnable, which removes the row and
			// refreshes the list.
			ActionCancelItem actionCancelItem = new ActionCancelItem(getActivity(), item, section);
			actionCancelItem.setItemsFragment(itemsFragment);
			actionCancelItem.setRunnableToRemoveItemAndRefreshAdapter(runnableToRemoveItemAndRefreshAdapter);
			getResult().setNextAction(actionCancelItem);
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
