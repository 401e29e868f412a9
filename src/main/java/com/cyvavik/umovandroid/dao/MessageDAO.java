/*
 * Maps Message objects to and from rows of the MESSAGE table for the generic DAO base class, which
 * receives the table name and context. readFromCursor builds a Message from the current cursor
 * row, and setContentValuesToCreateOrUpdate fills ContentValues from a Message, so the two must
 * name the same columns. Messages are matched by id and listed in id order.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Message;

/**
 * Messages received by the agent (MESSAGE), with whether they were read.
 */
public class MessageDAO extends DAO<Message> {

	public MessageDAO(Context context) {
		super("MESSAGE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Message model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected Message readFromCursor(Cursor cursor) {
		Message model = new Message();

		// Each getColumnIndex looks up a column by name in the cursor, so the query feeding this
		// method must select every column read here.
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		model.setSenderAgentId(cursor.getLong(cursor.getColumnIndex("senderAgentId")));
		model.setSenderAgent(cursor.getString(cursor.getColumnIndex("senderAgent")));
		model.setDateAndHourSend(cursor.getString(cursor.getColumnIndex("dateAndHourSend")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setAlreadyRead(cursor.getInt(cursor.getColumnIndex("alreadyRead")) == 1);
		model.setMessageOriginId(cursor.getLong(cursor.getColumnIndex("messageOriginId")));
		model.setNotCanReply(cursor.getInt(cursor.getColumnIndex("notCanReply")) == 1);

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Message model, ContentValues values) {
		// The id is always written, 0 included, so a message keeps the id it already carries
		// rather than getting one from the database.
		values.put("id", model.getId());
		values.put("message", model.getMessage());
		values.put("senderAgentId", model.getSenderAgentId());
		values.put("senderAgent", model.getSenderAgent());
		values.put("dateAndHourSend", model.getDateAndHourSend());
		values.put("alreadyRead", model.isAlreadyRead());
		values.put("messageOriginId", model.getMessageOriginId());
		values.put("notCanReply", model.isNotCanReply());
	}
}
