/*
 * Stores read confirmations of messages through the CrudService DAO. Callers can check whether a
 * message already has one and, after a sync, delete those the server acknowledged.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ConfirmReadMessageDAO;
import com.cyvavik.umovandroid.model.ConfirmReadMessage;

import java.util.List;

/**
 * Confirmations that the agent read a message (CONFIRMREADMESSAGE), kept until a sync sends them.
 */
public class ConfirmReadMessageService extends CrudService<ConfirmReadMessage> {

	public ConfirmReadMessageService(Context context) {
		super(new ConfirmReadMessageDAO(context));
	}

	public boolean existsConfirmationReadMessageByMessageId(long messageId) {
		for (ConfirmReadMessage confirmReadMessage : retrieveAll().getQueryResult()) {
			if (confirmReadMessage.getMessageId() == messageId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the confirmations the server received.
	 */
	public void deleteSentHistoricals(List<Long> confirmReadMessageIds) {
		// A null id list deletes nothing.
		if (confirmReadMessageIds == null) {
			return;
		}
		// Loads every row and deletes each one whose id is in the list, one delete call per row.
		// Listed ids with no stored row are ignored.
		for (ConfirmReadMessage confirmReadMessage : retrieveAll().getQueryResult()) {
			if (confirmReadMessageIds.contains(confirmReadMessage.getId())) {
				delete(confirmReadMessage);
			}
		}
	}
}
