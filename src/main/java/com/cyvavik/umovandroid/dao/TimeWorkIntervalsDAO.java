/*
 * Maps TimeWorkIntervals models to TIMEWORKINTERVALS rows, with sequence as the key: comparison,
 * ordering, lookup and deletion all go through that column. Dates and hours are kept as text,
 * exactly as the model holds them; the traveled distance is the only floating-point value.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.TimeWorkIntervals;

/**
 * The agent's work and rest intervals, one row per interval numbered by sequence, with its type
 * ("T" journey, "P" rest, "R" exceeded rest), date, initial and final hours.
 */
public class TimeWorkIntervalsDAO extends DAO<TimeWorkIntervals> {

	public TimeWorkIntervalsDAO(Context context) {
		super("TIMEWORKINTERVALS", context);
	}

	/**
	 * The interval with this sequence, or null when there is none.
	 */
	public TimeWorkIntervals retrieveBySequence(int sequence) {
		// When several rows share the sequence, the first one in the result is taken.
		return retrieve(new Criteria("sequence", sequence)).getFirstElementFromQueryResult();
	}

	public void deleteBySequence(int sequence) {
		// Deletes every row with this sequence, not only the first.
		delete(new Criteria("sequence", sequence));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(TimeWorkIntervals object) {
		// Rows are told apart by sequence alone, not by agentId, so intervals of two agents with
		// the same sequence compare as the same row.
		return new Criteria("sequence", object.getSequence());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Intervals are listed by sequence, the same column they are compared and looked up by.
		return new String[] { "sequence" };
	}

	@Override
	protected TimeWorkIntervals readFromCursor(Cursor cursor) {
		TimeWorkIntervals model = new TimeWorkIntervals();

		model.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
		model.setAgentId(cursor.getLong(cursor.getColumnIndex("agentId")));
		model.setDate(cursor.getString(cursor.getColumnIndex("date")));
		model.setInitialHour(cursor.getString(cursor.getColumnIndex("initialHour")));
		model.setFinalHour(cursor.getString(cursor.getColumnIndex("finalHour")));
		model.setType(cursor.getString(cursor.getColumnIndex("type")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		// getDouble returns 0.0 for a NULL column, so a missing distance reads back as 0.0.
		model.setTraveledDistance(cursor.getDouble(cursor.getColumnIndex("traveledDistance")));
		model.setTimeWithoutExecution(cursor.getString(cursor.getColumnIndex("timeWithoutExecution")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(TimeWorkIntervals model, ContentValues values) {
		// The sequence is always written as the model holds it, so the caller chooses it; there is
		// no id column here for the database to assign.
		values.put("sequence", model.getSequence());
		values.put("agentId", model.getAgentId());
		values.put("date", model.getDate());
		values.put("initialHour", model.getInitialHour());
		values.put("finalHour", model.getFinalHour());
		values.put("type", model.getType());
		values.put("description", model.getDescription());
		values.put("traveledDistance", model.getTraveledDistance());
		values.put("timeWithoutExecution", model.getTimeWithoutExecution());
	}
}
