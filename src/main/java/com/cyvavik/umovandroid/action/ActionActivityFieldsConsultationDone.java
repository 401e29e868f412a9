package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * Done command of a consultation section: nothing consulted is kept, so the item is cancelled
 * deleting its data, without asking, and the flow leaves the fields screen.
 */
public class ActionActivityFieldsConsultationDone extends ActionCancelItem {

	public ActionActivityFieldsConsultationDone(Activity activity, Item item) {
		// MODE_DELETE_DATA is fixed here, whatever mode the other cancel commands pass.
		super(activity, item, MODE_DELETE_DATA, TaskExecutionManager.getInstance().getCurrentSection());
	}
}
