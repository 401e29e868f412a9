package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;

/**
 * Material design variant of ActionExecuteItemsGroup, run by the items fragment: the items of the
 * current group are loaded into the fragment instead of opening the items screen.
 */
public class ActionExecuteItemsGroupMD extends ActionExecuteItemsGroup {

	private final ItemsFragmentMD itemsFragment;

	public ActionExecuteItemsGroupMD(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity);
		this.itemsFragment = itemsFragment;
	}

	@Override
	protected void showItemsList() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemsFragment.loadItems(false, null);
			}
		});
	}
}
