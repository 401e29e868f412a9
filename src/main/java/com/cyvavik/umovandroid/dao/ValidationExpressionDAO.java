/*
 * Maps ValidationExpressionVO objects to VALIDATIONEXPRESSION rows, matched and ordered by id. The
 * object type, the moment and the action on a false result are kept as plain integer codes, read
 * back with getInt with no translation here. The four flags go through ContentValues as booleans
 * and return by the == 1 test. The same twelve columns are read and written, so a new column has
 * to be added on both sides.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;

/**
 * Maps the validation expressions of the VALIDATIONEXPRESSION table: the expression, the object
 * (activity, section or field) and moment it runs at, and what happens when it returns false.
 */
public class ValidationExpressionDAO extends DAO<ValidationExpressionVO> {

	public ValidationExpressionDAO(Context context) {
		super("VALIDATIONEXPRESSION", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ValidationExpressionVO validationExpression) {
		// Matches by id alone, so an expression moved to another object or moment still selects
		// the same row.
		return new Criteria("id", validationExpression.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Expressions are listed by id, so several expressions on the same object come out in id
		// order.
		return new String[] { "id" };
	}

	@Override
	protected ValidationExpressionVO readFromCursor(Cursor cursor) {
		ValidationExpressionVO validationExpression = new ValidationExpressionVO();

		validationExpression.setId(cursor.getLong(cursor.getColumnIndex("id")));
		validationExpression.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
		// The codes are taken as stored; this class does not check their range.
		validationExpression.setObjectType(cursor.getInt(cursor.getColumnIndex("objectType")));
		validationExpression.setObjectId(cursor.getLong(cursor.getColumnIndex("objectId")));
		validationExpression.setMoment(cursor.getInt(cursor.getColumnIndex("moment")));
		validationExpression.setWhatDoIfReturnsFalse(cursor.getInt(cursor.getColumnIndex("whatDoIfReturnsFalse")));
		validationExpression.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		validationExpression.setPlayAlertOnError(cursor.getInt(cursor.getColumnIndex("playAlertOnError")) == 1);
		validationExpression.setExecuteOnlyIfFieldIsVisible(cursor.getInt(cursor.getColumnIndex("executeOnlyIfFieldIsVisible")) == 1);
		validationExpression.setClearFieldsOfLastShowedPageWhenValidationIsFalse(cursor.getInt(cursor.getColumnIndex("clearFieldsOfLastShowedPageWhenValidationIsFalse")) == 1);
		validationExpression.setShowMessageAsToast(cursor.getInt(cursor.getColumnIndex("showMessageAsToast")) == 1);
		// getString returns null for a NULL column, so an unset sentence reads back as null.
		validationExpression.setNegativeOrPositiveSentence(cursor.getString(cursor.getColumnIndex("negativeOrPositiveSentence")));

		return validationExpression;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ValidationExpressionVO validationExpression, ContentValues values) {
		// The id is always written, even when it is 0, unlike the DAOs here that leave a 0 id out
		// for the database to assign; an expression keeps the id it was given.
		values.put("id", validationExpression.getId());
		values.put("expression", validationExpression.getExpression());
		values.put("objectType", validationExpression.getObjectType());
		values.put("objectId", validationExpression.getObjectId());
		values.put("moment", validationExpression.getMoment());
		values.put("whatDoIfReturnsFalse", validationExpression.getWhatDoIfReturnsFalse());
		values.put("message", validationExpression.getMessage());
		// The four flags are written as booleans, matching the == 1 tests in readFromCursor.
		values.put("playAlertOnError", validationExpression.isPlayAlertOnError());
		values.put("executeOnlyIfFieldIsVisible", validationExpression.isExecuteOnlyIfFieldIsVisible());
		values.put("clearFieldsOfLastShowedPageWhenValidationIsFalse", validationExpression.isClearFieldsOfLastShowedPageWhenValidationIsFalse());
		values.put("showMessageAsToast", validationExpression.isShowMessageAsToast());
		values.put("negativeOrPositiveSentence", validationExpression.getNegativeOrPositiveSentence());
	}
}
