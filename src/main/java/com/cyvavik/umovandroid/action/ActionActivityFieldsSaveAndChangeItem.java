package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationService;

/**
 * Next or previous item command on the last fields page: validates and saves the current item,
 * closes it as a filled item and opens the neighbour item.
 */
public class ActionActivityFieldsSaveAndChangeItem extends ActionActivityFieldsValidate {

	private final Item itemToExecute;
	private final int itemIndexToExecute;

	public ActionActivityFieldsSaveAndChangeItem(Activity activity, int currentFieldsPage, Item itemToExecute, int itemIndexToExecute) {
		super(activity, currentFieldsPage);
		this.itemToExecute = itemToExecute;
		this.itemIndexToExecute = itemIndexToExecute;
	}

	@Override
	protected void executeSuccessfulFlowAfterValidate() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		// The saved item is finished: its pending list values are dropped, the item
		// retroalimentations run and it no longer counts as the incomplete item.
		taskExecutionManager.removeSectionFieldValuesNotAppliedYetOnItemsList(taskExecutionManager.getCurrentItem().getId());
		new RetroalimentationService(this.getActivity()).executeRetroalimentations(taskExecutionManager.getCurrentActivityTask(),
				taskExecutionManager.getCurrentActivityHistorical(), 2, taskExecutionManager);
		new ExecutionStateService(this.getActivity()).clearIncompleteSectionSubgroupAndItemInformation();

		// The neighbour item is opened as the next action, after the saved item has been closed
		// above.
		this.getResult().setNextAction(new ActionExecuteItem(this.getActivity(), this.itemToExecute, this.itemIndexToExecute,
				taskExecutionManager.getCurrentSection()));
	}
}
