package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.view.ActivityCollectedItems;

import java.util.ArrayList;

/**
 * Shows the items of the current section that were collected (mode 1) or not collected yet
 * (mode 2). The material design items fragment shows them as its filter result (items view modes 2
 * and 4); without a fragment the material design interface opens the items screen in that view
 * mode, and the old interface opens the collected items screen.
 */
public class ActionManageCollectedItemsViewMode extends LinkedAction {

	private static final int MODE_NOT_COLLECTED_ITEMS = 2;

	private final ItemsFragmentMD itemsFragment;
	private final int mode;
	/**
	 * Optional; when set, the dialog is closed before the items are shown.
	 */
	private Dialog itemsTagsDialog;

	public ActionManageCollectedItemsViewMode(Activity activity, ItemsFragmentMD itemsFragment, int mode) {
		super(activity, true);
		this.itemsFragment = itemsFragment;
		this.mode = mode;
	}

	/**
	 * Does nothing when no dialog was set; the dismiss runs on the UI thread.
	 */
	private void dismissItemsTagsDialog() {
		if (itemsTagsDialog != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					itemsTagsDialog.dismiss();
				}
			});
		}
	}

	private DataResult<Item> retrieveItems() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section section = taskExecutionManager.getCurrentSection();
		ItemService itemService = new ItemService(getActivity());

		DataResult<Item> dataResult;
		// Mode 2 lists the section's items not collected yet; every other mode lists the items
		// collected at the current task's location.
		if (mode == MODE_NOT_COLLECTED_ITEMS)
			dataResult = itemService.getNotCollectedItems(section, taskExecutionManager);
		else
			dataResult = itemService.retrieveFieldHistoricalItemsBySection(section, taskExecutionManager.getCurrentTask().getLocation(), taskExecutionManager);

		// Both queries answer a null list when the section has no field historicals yet.
		if (dataResult.getQueryResult() == null)
			dataResult = new DataResult<Item>(dataResult.isOk(), dataResult.getMessage(), new ArrayList<Item>());
		return dataResult;
	}

	@Override
	public void doAction() {
		dismissItemsTagsDialog();

		// Set before every branch so the screen opened below reads it: mode 2 gives view mode 4,
		// any other mode gives view mode 2.
		TaskExecutionManager.getInstance().setModeShowItems(mode == MODE_NOT_COLLECTED_ITEMS ? 4 : 2);

		if (itemsFragment != null) {
			// Items are queried on the action's thread; only the fragment update is posted to the
			// UI thread.
			final DataResult<Item> dataResult = retrieveItems();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					itemsFragment.loadResultFromItemsFilter(dataResult);
				}
			});
		} else if (new FeatureToggleService(getActivity()).getFeatureToggle().isOldUIVersion()) {
			Intent intent = new Intent(getActivity(), ActivityCollectedItems.class);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityCollectedItems.ID_EXTRA_ITEMS_LIST", retrieveItems());
			// CLEAR_TOP reuses a collected items screen already in the stack, closing the screens
			// above it, instead of stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getResult().setIntent(intent);
		} else {
			// The items screen reads the view mode when its fragment is created and comes back here
			// with the fragment.
			getResult().setNextAction(new ActionShowItemsMD(getActivity()));
		}
	}

	public void setItemsTagsDialog(Dialog itemsTagsDialog) {
		this.itemsTagsDialog = itemsTagsDialog;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
