package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ActionImpl;

import java.util.List;

/**
 * Actions of the ECA rules (ACTION): the platform event that triggers each one and the connector
 * it calls. The connector itself is not stored here.
 */
public class ActionDAO extends DAO<ActionImpl> {

	public ActionDAO(Context context) {
		super("ACTION", context);
	}

	/**
	 * The actions triggered by one platform event; more than one action may share it.
	 */
	public DataResult<ActionImpl> retrieveByEcaEventId(long ecaEventId) {
		return retrieve(new Criteria("ecaEventId", ecaEventId));
	}

	/**
	 * Deletes the actions whose platform event is not in the list (every one when the list is
	 * empty).
	 */
	public DataResult<ActionImpl> deleteByEcaEventIdNotIn(List<Long> ecaEventIds) {
		return delete(new Criteria("ecaEventId", "NOT IN", ecaEventIds));
	}

	/**
	 * Deletes the actions whose connector is not in the list (every one when the list is empty).
	 */
	public DataResult<ActionImpl> deleteByConnectorIdNotIn(List<Long> connectorIds) {
		return delete(new Criteria("connectorId", "NOT IN", connectorIds));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ActionImpl model) {
		// An action is identified by its id alone; its event and connector play no part in
		// matching.
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		return new String[] { "id" };
	}

	@Override
	protected ActionImpl readFromCursor(Cursor cursor) {
		ActionImpl model = new ActionImpl();

		// Every column must be in the query: getColumnIndex gives -1 for a missing one.
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setEcaEventId(cursor.getLong(cursor.getColumnIndex("ecaEventId")));
		model.setConnectorId(cursor.getLong(cursor.getColumnIndex("connectorId")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ActionImpl model, ContentValues values) {
		// The id is always written, so a new row takes the model's id rather than one the database
		// assigns.
		values.put("id", model.getId());
		values.put("ecaEventId", model.getEcaEventId());
		values.put("connectorId", model.getConnectorId());
	}
}
