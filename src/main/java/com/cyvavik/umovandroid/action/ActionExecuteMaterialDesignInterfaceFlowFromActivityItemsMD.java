package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

/**
 * Continues on the material design items screen after an item was cancelled there: the items
 * fragment is filled again in the items view mode in use.
 */
public class ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD extends LinkedAction {

	private final ItemsFragmentMD itemsFragment;

	public ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity, true);
		this.itemsFragment = itemsFragment;
	}

	@Override
	public void doAction() {
		// Without a fragment given, the one shown by the items screen is used.
		ItemsFragmentMD fragment = itemsFragment != null ? itemsFragment : ((ActivityItemsMD) getActivity()).getItemsFragment();

		// The view mode handling is left to ActionExecuteItemFragment.
		getResult().setNextAction(new ActionExecuteItemFragment(getActivity(), fragment));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
