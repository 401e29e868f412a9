/*
 * Finds the replies still waiting for delivery and flags delivered ones by id, both by walking
 * every stored row from retrieveAll and filtering in memory.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.MessageHistoricalDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MessageHistorical;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's replies to messages (MESSAGEHISTORICAL), kept and flagged as sent once a sync
 * delivers them.
 */
public class MessageHistoricalService extends CrudService<MessageHistorical> {

	public MessageHistoricalService(Context context) {
		super(new MessageHistoricalDAO(context));
	}

	/**
	 * Always reports success with an empty message; an empty list means every stored reply is
	 * already flagged as sent.
	 */
	public DataResult<MessageHistorical> retrieveMessageHistoricalsNotSent() {
		List<MessageHistorical> notSent = new ArrayList<MessageHistorical>();
		for (MessageHistorical messageHistorical : retrieveAll().getQueryResult()) {
			if (!messageHistorical.isSend()) {
				notSent.add(messageHistorical);
			}
		}
		return new DataResult<MessageHistorical>(true, "", notSent);
	}

	public void updateMessageHistoricalToAlreadySend(List<Long> messageHistoricalIds) {
		// A null id list changes nothing; ids that match no stored row are skipped, and each match
		// is stored by its own update call.
		if (messageHistoricalIds == null) {
			return;
		}
		for (MessageHistorical messageHistorical : retrieveAll().getQueryResult()) {
			if (messageHistoricalIds.contains(messageHistorical.getId())) {
				messageHistorical.setSend(true);
				update(messageHistorical);
			}
		}
	}
}
