package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * Next or previous item command when the current item is not saved: the current item is
 * cancelled, deleting its data (consultation sections, MODE_DELETE_DATA) or keeping it
 * (MODE_DONT_DELETE_DATA), and the neighbour item is opened.
 */
public class ActionActivityFieldsChangeItemWithoutSave extends ActionCancelItem {

	private final Item itemToExecute;
	private final int itemIndexToExecute;

	public ActionActivityFieldsChangeItemWithoutSave(Activity activity, Item currentItem, Item itemToExecute, int itemIndexToExecute, int mode) {
		super(activity, currentItem, mode, TaskExecutionManager.getInstance().getCurrentSection());
		this.itemToExecute = itemToExecute;
		this.itemIndexToExecute = itemIndexToExecute;
	}

	@Override
	protected void executeSuccessfulFlowAfterCancel() {
		// The current section is read again at run time rather than taken from the value given to
		// the cancel in the constructor.
		getResult().setNextAction(new ActionExecuteItem(getActivity(), this.itemToExecute, this.itemIndexToExecute,
				TaskExecutionManager.getInstance().getCurrentSection()));
	}
}
