/*
 * Maps ValueExpressionVO objects to VALUEEXPRESSION rows, matched and ordered by id. The same six
 * columns are read and written: the expression text, the object it belongs to as a type code and
 * an id, the moment as an integer code, and the id of the field whose value it sets.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;

/**
 * Maps the value expressions of the VALUEEXPRESSION table: the expression, the object and moment
 * it runs at, and the field whose value it sets.
 */
public class ValueExpressionDAO extends DAO<ValueExpressionVO> {

	public ValueExpressionDAO(Context context) {
		super("VALUEEXPRESSION", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ValueExpressionVO valueExpression) {
		// Matches by id alone, so changing the expression or its field still selects the same row.
		return new Criteria("id", valueExpression.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Expressions are listed by id.
		return new String[] { "id" };
	}

	@Override
	protected ValueExpressionVO readFromCursor(Cursor cursor) {
		ValueExpressionVO valueExpression = new ValueExpressionVO();

		valueExpression.setId(cursor.getLong(cursor.getColumnIndex("id")));
		valueExpression.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
		valueExpression.setObjectType(cursor.getInt(cursor.getColumnIndex("objectType")));
		valueExpression.setObjectId(cursor.getLong(cursor.getColumnIndex("objectId")));
		valueExpression.setMoment(cursor.getInt(cursor.getColumnIndex("moment")));
		// fieldId is read as a long, while objectType and moment are ints.
		valueExpression.setFieldId(cursor.getLong(cursor.getColumnIndex("fieldId")));

		return valueExpression;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ValueExpressionVO valueExpression, ContentValues values) {
		// The id is always written, including 0, so it is never left for the database to assign.
		values.put("id", valueExpression.getId());
		values.put("expression", valueExpression.getExpression());
		values.put("objectType", valueExpression.getObjectType());
		values.put("objectId", valueExpression.getObjectId());
		values.put("moment", valueExpression.getMoment());
		values.put("fieldId", valueExpression.getFieldId());
	}
}
