package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ConversationMessageDAO;
import com.cyvavik.umovandroid.model.ConversationMessage;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Message;

/**
 * The conversation of a message (CONVERSATIONMESSAGE): the messages received and the agent's
 * replies, grouped by the message that started it.
 */
public class ConversationMessageService extends CrudService<ConversationMessage> {

	public ConversationMessageService(Context context) {
		super(new ConversationMessageDAO(context));
	}

	/**
	 * Puts a received message in its conversation; a message that starts a conversation is its
	 * own origin.
	 */
	public DataResult<ConversationMessage> convertMessageForConvestationMessage(Message message) {
		ConversationMessage conversationMessage = new ConversationMessage();
		conversationMessage.setId(message.getId());
		conversationMessage.setMessage(message.getMessage());
		// An origin id of 0 means the message starts its own conversation, so it groups under its
		// own id. For example, message 42 with origin 0 gets origin 42.
		conversationMessage.setMessageOriginId(message.getMessageOriginId() != 0 ? message.getMessageOriginId() : message.getId());
		// Received messages are never marked as replies; only the agent's replies are.
		conversationMessage.setResponse(false);
		conversationMessage.setDateAndHour(message.getDateAndHourSend());
		// The row id is the message id, so receiving the same message again updates its row
		// instead of adding another.
		return createOrUpdate(conversationMessage);
	}
}
