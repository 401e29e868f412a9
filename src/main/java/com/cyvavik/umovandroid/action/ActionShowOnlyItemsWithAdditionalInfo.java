/*
 * Closes the filter dialog when one was set, switches the shared task execution manager to items
 * view mode 5, queries the items with additional information for the current section and task, and
 * hands that result to the items fragment. The dialog is closed only if setItemsFilterDialog was
 * called before the action runs. Dialog and fragment work go through runOnUiThread, while the
 * query itself runs on the thread calling doAction.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ItemService;

/**
 * Featured items button of the items filter dialog: the items fragment shows only the items with
 * additional information for the task's location (items view mode 5).
 */
public class ActionShowOnlyItemsWithAdditionalInfo extends LinkedAction {

	private final ItemsFragmentMD itemsFragment;
	/**
	 * Optional and not final: when it is left null, doAction skips the dismissal.
	 */
	private Dialog itemsFilterDialog;

	public ActionShowOnlyItemsWithAdditionalInfo(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity, true);
		this.itemsFragment = itemsFragment;
	}

	@Override
	public void doAction() {
		if (itemsFilterDialog != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					itemsFilterDialog.dismiss();
				}
			});
		}

		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		// The mode is changed before the query, and the manager itself is passed to that query
		// along with the current section and task id.
		taskExecutionManager.setModeShowItems(5);

		final DataResult<Item> dataResult = new ItemService(getActivity()).retrieveOnlyItemsWithAdditionalInfo(
				taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentTask().getId(), taskExecutionManager);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result is a final local so the Runnable can capture it.
				itemsFragment.loadResultFromItemsFilter(dataResult);
			}
		});
	}

	public void setItemsFilterDialog(Dialog itemsFilterDialog) {
		this.itemsFilterDialog = itemsFilterDialog;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
