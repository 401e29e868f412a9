/*
 * Maps each message row to ConversationMessage and back, matching rows by id. The reply flag is
 * written as a boolean and read back through an == 1 test.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ConversationMessage;

/**
 * The messages of the agent's conversations (CONVERSATIONMESSAGE): those received and the replies,
 * grouped by the message that started the conversation.
 */
public class ConversationMessageDAO extends DAO<ConversationMessage> {

	public ConversationMessageDAO(Context context) {
		super("CONVERSATIONMESSAGE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ConversationMessage model) {
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Sorting by messageOriginId first keeps each conversation's messages together, and id
		// then orders them within it. For example, origins 5, 5, 9 with ids 12, 10, 11 list as
		// (5,10), (5,12), (9,11).
		return new String[] { "messageOriginId", "id" };
	}

	@Override
	protected ConversationMessage readFromCursor(Cursor cursor) {
		ConversationMessage model = new ConversationMessage();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		model.setMessageOriginId(cursor.getLong(cursor.getColumnIndex("messageOriginId")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setResponse(cursor.getInt(cursor.getColumnIndex("response")) == 1);
		// The date and hour are stored and read as text, with no parsing.
		model.setDateAndHour(cursor.getString(cursor.getColumnIndex("dateAndHour")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ConversationMessage model, ContentValues values) {
		// The id is always written, so each message must carry its id when it is saved.
		values.put("id", model.getId());
		values.put("message", model.getMessage());
		values.put("messageOriginId", model.getMessageOriginId());
		values.put("response", model.isResponse());
		values.put("dateAndHour", model.getDateAndHour());
	}
}
