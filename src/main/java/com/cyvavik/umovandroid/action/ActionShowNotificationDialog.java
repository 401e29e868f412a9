package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LanguageService;

/**
 * Shows the push messages received and not read yet, newest first, when the task list opens from
 * their notification; once shown they count as read.
 */
public class ActionShowNotificationDialog extends LinkedAction {

	public ActionShowNotificationDialog(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		String messages = TaskExecutionManager.getInstance().getAllDidNotReadPushMessages();

		// With no unread messages nothing is shown and nothing is cleared.
		if (!TextUtils.isEmpty(messages)) {
			// Cleared before showing, so running this again does not show the same messages twice.
			TaskExecutionManager.getInstance().clearPushMessages();
			getResult().setMessage(LanguageService.getValue(getActivity(), "general.message"), messages);
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
