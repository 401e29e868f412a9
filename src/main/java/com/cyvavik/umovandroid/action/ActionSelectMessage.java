/*
 * Marks a selected message as read, records it as a conversation message and stores a read
 * confirmation, then opens ActivityMessages showing that message. doAction runs three service
 * steps in a fixed order before building the Intent. First it updates the read flag, but only when
 * the message is not already read. Next it converts the message into a conversation message. Last
 * it creates a confirmation, but only if none exists for the message id. Each service is built
 * from the hosting Activity in the constructor, and the save and undo hooks do nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ConfirmReadMessage;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.ConfirmReadMessageService;
import com.cyvavik.umovandroid.service.ConversationMessageService;
import com.cyvavik.umovandroid.service.MessageService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.view.ActivityMessages;

import java.util.Date;

public class ActionSelectMessage extends LinkedAction {

	/**
	 * Intent extra key under which doAction puts the selected message for ActivityMessages.
	 */
	public static final String MESSAGE_SENT = "MESSAGE_SENT";

	private Message currentMessage;
	private MessageService messageService;
	private ConversationMessageService conversationMessageService;
	private ConfirmReadMessageService confirmReadMessageService;
	private DateFormatter dateFormatter;

	public ActionSelectMessage(Activity activity, Message currentMessage) {
		super(activity, false);
		this.currentMessage = currentMessage;
		messageService = new MessageService(activity);
		conversationMessageService = new ConversationMessageService(activity);
		confirmReadMessageService = new ConfirmReadMessageService(activity);
		dateFormatter = new DateFormatter();
	}

	private void createConfirmReadMessage() {
		// The existence check keeps one confirmation per message id, so selecting the same message
		// again adds no second record. The read time is the current time in the internal string
		// format, and the sync counter is the one current when the record is created.
		if (!confirmReadMessageService
				.existsConfirmationReadMessageByMessageId(currentMessage.getId())) {

			ConfirmReadMessage confirmReadMessage = new ConfirmReadMessage();
			confirmReadMessage.setMessageId(currentMessage.getId());
			confirmReadMessage.setDateAndTimeRead(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
			confirmReadMessage.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());

			confirmReadMessageService.create(confirmReadMessage);
		}
	}

	private void createConversationMessageWithCurrentMessage() {
		conversationMessageService
				.convertMessageForConvestationMessage(currentMessage);
	}

	private void updateMessageAlreadyMessage() {
		if (!currentMessage.isAlreadyRead()) {
			messageService.updateMessageAlreadyMessage(currentMessage);
		}
	}

	@Override
	public void doAction() {

		updateMessageAlreadyMessage();
		createConversationMessageWithCurrentMessage();
		createConfirmReadMessage();

		// config intent to move to the ActivityMessages
		Intent intent = new Intent(getActivity(), ActivityMessages.class);
		// The message object itself travels in the Intent, so Message must be Parcelable or
		// Serializable for this putExtra overload to apply.
		intent.putExtra(MESSAGE_SENT, currentMessage);

		getActivity().startActivity(intent);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
