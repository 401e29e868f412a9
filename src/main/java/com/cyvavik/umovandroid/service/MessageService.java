/*
 * Counts, deletes and marks as read the central's messages, the count being taken by walking every
 * stored message in memory.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.MessageDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Message;

/**
 * Messages the central sends to the agent (MESSAGE).
 */
public class MessageService extends CrudService<Message> {

	public MessageService(Context context) {
		super(new MessageDAO(context));
	}

	public int countUnreadMessages() {
		int unreadMessages = 0;
		for (Message message : retrieveAll().getQueryResult()) {
			if (!message.isAlreadyRead()) {
				unreadMessages++;
			}
		}
		return unreadMessages;
	}

	public DataResult<Message> deleteMessage(Message message) {
		return delete(message);
	}

	/**
	 * Marks the message as read by the agent.
	 */
	public DataResult<Message> updateMessageAlreadyMessage(Message message) {
		// The flag is set on the passed object before storing, so the caller's copy shows it read
		// whatever update returns.
		message.setAlreadyRead(true);
		return update(message);
	}
}
