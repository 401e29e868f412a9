/*
 * Handles a request to finalize the activity from the fields screen, choosing between finalizing
 * without saving, saving first, or refusing with a message. When an item list is in use, it
 * finalizes unsaved only from the first page and only if the user changed nothing. Without an item
 * list, a change by the user or by an expression allows a save only from the last page. An
 * untouched first page finalizes unsaved when the section already has historicals, and saves
 * otherwise. Each refusal also sets undo.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionActivityFieldsFinalizeActivity extends LinkedAction {

	private int currentFieldsPage;
	
	private boolean isFirstPage;
	
	private boolean isLastPage;

	public ActionActivityFieldsFinalizeActivity(Activity activity, int currentFieldsPage, boolean isFirstPage, boolean isLastPage) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));
		this.currentFieldsPage = currentFieldsPage;
		this.isFirstPage = isFirstPage;
		this.isLastPage = isLastPage;
	}

	@Override
	public void doAction() {
		if (thereAreItemsOnSection()) {
			// Any user change, or being past the first page, blocks finalizing in this branch;
			// saving is never offered here.
			if (!FieldsPagesManager.getInstance().getValueChanged().isValueChangedByUser() && this.isFirstPage) {
				this.finalizeWithoutSave();
			} else {
				this.showCantFinalizeMessage();
			}
		} else {
			boolean valueChangedByUser = FieldsPagesManager.getInstance().getValueChanged().isValueChangedByUser();
			boolean valueChangedByExpression = FieldsPagesManager.getInstance().getValueChanged().isValueChangedByExpressionValue();
			
			// Changes made by expressions count here, unlike the item-list branch, which checks
			// only user changes.
			if(valueChangedByUser || valueChangedByExpression){
				if(this.isLastPage){
					this.saveAndFinalize();
				}else{
					this.showCantFinalizeMessage();
				}
			}else{
				if (this.isFirstPage) {
					TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
					long sectionId = taskExecutionManager.getCurrentSection().getId();
					FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(this.getActivity());
					// Existing historicals for the section lead to finalizing without a save; with
					// none, the untouched page is saved before finalizing.
					if(fieldHistoricalService.hasSomeHistoricalFromSection(sectionId, taskExecutionManager )){
						this.finalizeWithoutSave();
					}else{
						this.saveAndFinalize();
					}
				} else {
					this.showCantFinalizeMessage();
				}
			}
		}
	}

	private void finalizeWithoutSave() {
		ActionActivityFieldsFinalizeActivityWithoutSave action = new ActionActivityFieldsFinalizeActivityWithoutSave(this.getActivity(), TaskExecutionManager.getInstance()
				.getCurrentItem());
		this.getResult().setNextAction(action);
	}

	private void saveAndFinalize() {
		ActionActivityFieldsSaveAndFinalizeActivity action = new ActionActivityFieldsSaveAndFinalizeActivity(this.getActivity(), this.currentFieldsPage);
		this.getResult().setNextAction(action);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	private void showCantFinalizeMessage() {
		this.getResult().setMessage(this.getCantFinalizeMessage());
		this.getResult().setUndo(true);
	}

	/**
	 * Returns an empty string if the resource lookup throws, so showCantFinalizeMessage always has
	 * a non-null message to set.
	 */
	private String getCantFinalizeMessage() {
		String cantFinalizeMessage = "";
		try {
			cantFinalizeMessage = this.getActivity().getString(R.string.fields_cant_quit);
		} catch (Exception e) {
		}
		return cantFinalizeMessage;
	}

	private boolean thereAreItemsOnSection() {
		return TaskExecutionManager.getInstance().isUsingItemList();
	}
}
