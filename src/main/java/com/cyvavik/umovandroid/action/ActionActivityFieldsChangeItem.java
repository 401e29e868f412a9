/*
 * Moves the fields screen to the next or previous item, choosing whether to discard the data, save
 * first, or refuse. In a consultation section the data is discarded. On the last page the current
 * page is saved before the change. Otherwise the behavior reported by FieldsPagesManager decides
 * between a refusal message and a change without saving. The target item and its index both come
 * from the current index in TaskExecutionManager shifted by one in the direction of mode.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.view.lib.BackFromFieldsScreenBehavior;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionActivityFieldsChangeItem extends LinkedAction {

	/**
	 * Any mode other than MODE_NEXT_ITEM is treated as a step back, not only MODE_PREVIOUS_ITEM.
	 */
	public static final int MODE_NEXT_ITEM = 1;

	public static final int MODE_PREVIOUS_ITEM = -1;

	private int currentPage;

	private int mode;
	
	private boolean isConsultationSection;
	
	private boolean isLastPage;

	private ItemService itemService;


	public ActionActivityFieldsChangeItem(Activity activity, int currentPage, int mode, boolean isConsultationSection, boolean isLastPage) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));
		this.currentPage = currentPage;
		this.mode = mode;
		this.isConsultationSection = isConsultationSection;
		this.itemService = new ItemService(activity); 
		this.isLastPage = isLastPage;
	}

	@Override
	public void doAction() {

		// Computed before branching, although only the branch that is neither consultation nor
		// last page reads it.
		BackFromFieldsScreenBehavior backFromFieldsScreenBehavior = FieldsPagesManager.getInstance().checkBehaviorOnBackFromFieldsScreen(
				TaskExecutionManager.getInstance());
		
		if(isConsultationSection){
			this.deleteDataAndChangeItem();
		}else{
			if(isLastPage){
				this.saveAndChangeItem();
			}else{
				if (backFromFieldsScreenBehavior.isMustAskConfirmation()) {
					this.showDennyMessage();
				} else {
					this.changeItemWithoutSave();
				}
			}
		}
	}

	private void changeItemWithoutSave() {
		// Passes 1, while deleteDataAndChangeItem passes 0 for the same current item, target item
		// and index.
		ActionActivityFieldsChangeItemWithoutSave actionChangeWithoutSave = new ActionActivityFieldsChangeItemWithoutSave(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), 
				this.getItemToExecute(), this.getItemIndexToExecute(), 1);
		this.getResult().setNextAction(actionChangeWithoutSave);
	}
	
	private void deleteDataAndChangeItem() {
		ActionActivityFieldsChangeItemWithoutSave actionChangeWithoutSave = new ActionActivityFieldsChangeItemWithoutSave(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), 
				this.getItemToExecute(), this.getItemIndexToExecute(), 0);
		this.getResult().setNextAction(actionChangeWithoutSave);
	}
	
	private void saveAndChangeItem() {
		// The current page goes along so the follow-up action can save it before switching to the
		// target item.
		ActionActivityFieldsSaveAndChangeItem  saveAndChangeItem = new ActionActivityFieldsSaveAndChangeItem(this.getActivity(), this.currentPage,this.getItemToExecute(), this.getItemIndexToExecute() );
		this.getResult().setNextAction(saveAndChangeItem);
	}
	
	private void showDennyMessage() {
		// Setting undo together with the message keeps the user on the current item with nothing
		// changed.
		this.getResult().setMessage(this.getActivity().getString(R.string.fields_cant_quit));
		this.getResult().setUndo(true);
	}

	/**
	 * Example: with current index 3 and MODE_NEXT_ITEM, the element at index 4 is read; with any
	 * other mode, the element at index 2. The element is cast to Item.
	 */
	private Item getItemToExecute() {
		int currentItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();
		Item itemToExecute = null;
		if (this.mode == MODE_NEXT_ITEM) {
			itemToExecute = (Item) TaskExecutionManager.getInstance().getItems().get(currentItemIndex + 1);
		} else {
			itemToExecute = (Item) TaskExecutionManager.getInstance().getItems().get(currentItemIndex - 1);
		}

		return itemToExecute;
	}

	/**
	 * Uses the same arithmetic as getItemToExecute, so the index passed along matches the item:
	 * with current index 3 it gives 4 for MODE_NEXT_ITEM and 2 otherwise.
	 */
	private int getItemIndexToExecute() {
		int currentItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();
		int itemIndexToExecute = currentItemIndex;
		if (this.mode == MODE_NEXT_ITEM) {
			itemIndexToExecute += 1;
		} else {
			itemIndexToExecute -= 1;
		}

		return itemIndexToExecute;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	public ItemService getItemService() {
		return itemService;
	}

	public void setItemService(ItemService itemService) {
		this.itemService = itemService;
	}
	
}
