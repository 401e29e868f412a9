/*
 * Maps read confirmations to ConfirmReadMessage and back: the message id, the read time as text
 * and the sync counter. Rows are listed in id order.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ConfirmReadMessage;

/**
 * Confirmations that the agent read a message (CONFIRMREADMESSAGE), kept until the sync sends them.
 */
public class ConfirmReadMessageDAO extends DAO<ConfirmReadMessage> {

	public ConfirmReadMessageDAO(Context context) {
		super("CONFIRMREADMESSAGE", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ConfirmReadMessage model) {
		// Matching is by id, so a model created with id 0 only matches its row once it has been
		// given the id the database assigned.
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected ConfirmReadMessage readFromCursor(Cursor cursor) {
		ConfirmReadMessage model = new ConfirmReadMessage();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setMessageId(cursor.getLong(cursor.getColumnIndex("messageId")));
		// The read time is kept as the text that was stored; no date parsing happens here.
		model.setDateAndTimeRead(cursor.getString(cursor.getColumnIndex("dateAndTimeRead")));
		model.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ConfirmReadMessage model, ContentValues values) {
		// An id of 0 is left out so the database assigns one.
		if (model.getId() != 0) {
			values.put("id", model.getId());
		}
		values.put("messageId", model.getMessageId());
		values.put("dateAndTimeRead", model.getDateAndTimeRead());
		// syncCounter is stored as a long and read back unchanged.
		values.put("syncCounter", model.getSyncCounter());
	}
}
