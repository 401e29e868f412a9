package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ChatService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.ChatActivity;

/**
 * Opens the chat of a task: the chat service connects with the task's chat credentials, asking the
 * chat API for them when the task has none yet, and the chat screen opens on the task's channel.
 */
public class ActionOpenChat extends LinkedAction {

	private final long taskId;

	public ActionOpenChat(Activity activity, long taskId) {
		super(activity, true);
		this.taskId = taskId;
	}

	@Override
	public void doAction() {
		// The task is read again by id, so the chat service works on its stored state.
		Task task = new TaskService(getActivity()).retrieveById(taskId);

		GeneralStatusAndMessage chatParameters = new ChatService(getActivity(), task).loadChatData();

		// On success the data is the channel URL the chat screen opens; otherwise only the message
		// is shown and no screen opens.
		if (chatParameters.isOk()) {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra(ChatActivity.CHANNEL_URL, chatParameters.getData());
			getResult().setIntent(intent);
		} else {
			getResult().setMessage(chatParameters.getMessage());
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
