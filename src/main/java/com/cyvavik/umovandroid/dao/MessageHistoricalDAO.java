/*
 * Reads and writes MessageHistorical rows of MESSAGEHISTORICAL through the generic DAO base class,
 * matching rows by id and listing them in id order. Unlike the received-message table, new rows
 * here can get their id from the database. Each row carries a sync counter and a send flag next to
 * the text, agent id and send time.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.MessageHistorical;

/**
 * Messages written by the agent (MESSAGEHISTORICAL), kept with whether the sync already sent them.
 */
public class MessageHistoricalDAO extends DAO<MessageHistorical> {

	public MessageHistoricalDAO(Context context) {
		super("MESSAGEHISTORICAL", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(MessageHistorical model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected MessageHistorical readFromCursor(Cursor cursor) {
		MessageHistorical model = new MessageHistorical();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		model.setAgentId(cursor.getLong(cursor.getColumnIndex("agentId")));
		model.setDateAndTimeSend(cursor.getString(cursor.getColumnIndex("dateAndTimeSend")));
		model.setMessageOriginId(cursor.getLong(cursor.getColumnIndex("messageOriginId")));
		// syncCounter is read as a long and written back unchanged; this class never changes it,
		// so any counting is left to callers.
		model.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setSend(cursor.getInt(cursor.getColumnIndex("send")) == 1);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MessageHistorical model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		// These column names must match those read in readFromCursor for a saved message to read
		// back the same.
		values.put("message", model.getMessage());
		values.put("agentId", model.getAgentId());
		values.put("dateAndTimeSend", model.getDateAndTimeSend());
		values.put("messageOriginId", model.getMessageOriginId());
		values.put("syncCounter", model.getSyncCounter());
		values.put("send", model.isSend());
	}
}
