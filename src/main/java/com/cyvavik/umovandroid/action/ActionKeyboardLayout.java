package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.type.KeyboardLayoutType;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;

/**
 * Keyboard choice of the search bar (alphanumeric or numeric): the choice is kept as the agent's
 * keyboard type, which the task and item searches open with, and the field on screen switches to
 * it at once.
 */
public class ActionKeyboardLayout extends ActionBehavior {

	private final KeyboardLayoutType keyboardLayoutType;
	private final EditText inputField;

	public ActionKeyboardLayout(Activity activity, KeyboardViewToConfigure keyboardViewToConfigure, KeyboardLayoutType keyboardLayoutType, EditText inputField) {
		super(activity, false);
		this.keyboardLayoutType = keyboardLayoutType;
		this.inputField = inputField;
	}

	@Override
	public void run() {
		MobileParametersService mobileParametersService = new MobileParametersService(getActivity());
		MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
		// The choice is stored by its identifier and persisted first, then the execution manager
		// gets the updated parameters so its copy matches the stored one.
		mobileParameters.setKeyboardType(keyboardLayoutType.getIdentifier());
		mobileParametersService.update(mobileParameters);
		TaskExecutionManager.getInstance().setMobileParameters(mobileParameters);

		// The input type changes on the UI thread, as the field is a view.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any layout other than NUMERIC gives a text keyboard.
				inputField.setInputType(keyboardLayoutType == KeyboardLayoutType.NUMERIC ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
			}
		});
	}
}
