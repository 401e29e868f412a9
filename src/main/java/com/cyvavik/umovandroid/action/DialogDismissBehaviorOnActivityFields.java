package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.util.List;

/**
 * What the fields screen does once a validation message is dismissed: behavior 0 keeps the fields
 * as they are, 1 clears the editable fields of the page shown last (a validation expression asked
 * for it), and 2 clears the field whose value must be unique in the section, so another value is
 * typed.
 */
public class DialogDismissBehaviorOnActivityFields implements ActionMessage.ActionMessageCallback {

	/**
	 * Any other behavior value, 0 included, leaves the fields as they are.
	 */
	private static final int CLEAR_FIELDS_OF_LAST_SHOWED_PAGE = 1;
	private static final int CLEAR_SINGLE_VALUE_FIELD = 2;

	private final Activity activity;
	private final int behavior;
	private final TTComponent component;

	public DialogDismissBehaviorOnActivityFields(Activity activity, int behavior, TTComponent component, boolean showAsToast) {
		this.activity = activity;
		this.behavior = behavior;
		this.component = component;
	}

	/**
	 * Clearing means setting an empty answer. A failure is only logged, and the remaining fields
	 * are still cleared.
	 */
	private void clearAnswer(TTComponent componentToClear) {
		try {
			componentToClear.setAnswer("");
		} catch (FieldManipulationException e) {
			e.printStackTrace();
		}
	}

	private void clearFieldsOfLastShowedPage() {
		List<TTComponent> components = TaskExecutionManager.getInstance().getCurrentComponents();
		// With no current components, nothing is cleared.
		if (components != null) {
			for (TTComponent pageComponent : components) {
				// Read-only and hidden fields keep their answers.
				if (pageComponent.isEditable() && pageComponent.isVisible())
					clearAnswer(pageComponent);
			}
		}
	}

	@Override
	public void onMessageDismissed(boolean value) {
		// The fields' views are changed, so this runs on the UI thread, also when the message was a
		// toast and the callback came from the action's thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (behavior) {
					case CLEAR_FIELDS_OF_LAST_SHOWED_PAGE:
						clearFieldsOfLastShowedPage();
						break;
					case CLEAR_SINGLE_VALUE_FIELD:
						clearAnswer(component);
						break;
				}
			}
		});
	}
}
