/*
 * Applies the tag choice of the items filter dialog to an items fragment: the dialog is dismissed,
 * then either the fragment's filter is cleared or the matching items of the current section and
 * task are fetched through ItemService and handed to the fragment. The chosen tags and show mode 3
 * are stored in the shared TaskExecutionManager. Both setters must be called before doAction runs.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ItemService;

import java.util.Set;

/**
 * Apply button of the items filter dialog: shows on the items fragment only the items with the
 * selected tags; with no tag selected the filter is cleared.
 */
public class ActionApplyItemsTagsFilter extends LinkedAction {

	private final ItemsFragmentMD itemsFragment;
	private Set<String> selectedItemsTags;
	private Dialog itemsFilterDialog;

	public ActionApplyItemsTagsFilter(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity, true);
		this.itemsFragment = itemsFragment;
	}

	@Override
	public void doAction() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemsFilterDialog.dismiss();
			}
		});

		// Null and empty sets are treated alike, and in that case the tags and show mode kept in
		// TaskExecutionManager are left as they were.
		if (selectedItemsTags == null || selectedItemsTags.isEmpty()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					itemsFragment.clearItemFilter();
				}
			});
		} else {
			TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
			taskExecutionManager.setSelectedItemsTags(selectedItemsTags);
			taskExecutionManager.setModeShowItems(3);

			// The lookup runs on the thread calling doAction, while every view change is posted
			// through runOnUiThread.
			final DataResult<Item> dataResult = new ItemService(getActivity()).retrieveByItemsTagsAndSectionId(selectedItemsTags,
					taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentTask(), taskExecutionManager);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					itemsFragment.loadResultFromItemsFilter(dataResult);
				}
			});
		}
	}

	public void setItemsFilterDialog(Dialog itemsFilterDialog) {
		this.itemsFilterDialog = itemsFilterDialog;
	}

	public void setSelectedItemsTags(Set<String> selectedItemsTags) {
		this.selectedItemsTags = selectedItemsTags;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
