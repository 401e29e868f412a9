package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.adapter.AlertDialogListAdapter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ItemService;

/**
 * Remove button of an occurrence of a duplicated item in the list of its occurrences: the
 * occurrence's answers are deleted from the current section, as when the item is cancelled, and
 * the occurrence leaves the list.
 */
public class ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems extends LinkedAction {

	private final FieldHistorical historical;
	private final AlertDialogListAdapter adapter;

	public ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems(Activity activity, FieldHistorical historical, AlertDialogListAdapter adapter) {
		super(activity, false);
		this.historical = historical;
		this.adapter = adapter;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		// Only the id and the grouping duplicate id are copied from the occurrence; cancelItem
		// gets no other item data.
		Item item = new Item();
		item.setId(historical.getItemId());
		item.setGroupingDuplicateItemId(historical.getGroupingDuplicateItem());

		new ItemService(getActivity()).cancelItem(item, taskExecutionManager, taskExecutionManager.getCurrentSection());

		// The adapter's list changes only on the UI thread, after the answers were deleted.
		// notifyDataSetChanged follows so the dialog drops the row.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.getItems().remove(historical);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void saveStateForRestore() {
	}

	/**
	 * Nothing is put back: the cancelled answers stay deleted.
	 */
	@Override
	public void undoAction() {
	}
}
