/*
 * Maps connectors to ConnectorImpl and back. readFromCursor and setContentValuesToCreateOrUpdate
 * mirror each other column for column, including how nulls are handled for the type, the return
 * type and the successful return code.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;

import java.util.List;

/**
 * Connectors of the ECA module (CONNECTOR), as the central server sends them. The type and the
 * return type, one letter each, are stored as text.
 */
public class ConnectorDAO extends DAO<ConnectorImpl> {

	public ConnectorDAO(Context context) {
		super("CONNECTOR", context);
	}

	/**
	 * Deletes the connectors whose id is not in the list (every one when the list is empty).
	 */
	public DataResult<ConnectorImpl> deleteNotIn(List<Long> ids) {
		return delete(new Criteria("id", "NOT IN", ids));
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(ConnectorImpl model) {
		// Matched by id. This class does not override getOrderByCollumnNames, so the base DAO
		// decides the order in which connectors are listed.
		return new Criteria("id", model.getId());
	}

	@Override
	protected ConnectorImpl readFromCursor(Cursor cursor) {
		ConnectorImpl model = new ConnectorImpl();

		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		// A NULL or empty column gives a null type. Otherwise only the first character counts, so
		// stored text such as "AB" would read as 'A'.
		model.setType(type == null || type.isEmpty() ? null : type.charAt(0));
		String returnType = cursor.getString(cursor.getColumnIndex("returnType"));
		// The return type is set only when there is text; otherwise the model keeps whatever value
		// it had when it was built.
		if (returnType != null && !returnType.isEmpty()) {
			model.setReturnType(returnType.charAt(0));
		}
		int successfulReturnCodeIndex = cursor.getColumnIndex("successfulReturnCode");
		// isNull is checked first so that a NULL code stays null instead of being read as a
		// number.
		model.setSuccessfulReturnCode(cursor.isNull(successfulReturnCodeIndex) ? null : cursor.getLong(successfulReturnCodeIndex));
		model.setErrorMessage(cursor.getString(cursor.getColumnIndex("errorMessage")));
		model.setDefaultReturnError(cursor.getString(cursor.getColumnIndex("defaultReturnError")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setHashTokenParsingEnable(cursor.getInt(cursor.getColumnIndex("hashTokenParsingEnable")) == 1);
		model.setUseAuthorizationCode(cursor.getInt(cursor.getColumnIndex("useAuthorizationCode")) == 1);
		model.setAuthenticationData(cursor.getString(cursor.getColumnIndex("authenticationData")));
		model.setDataReceivedEncoding(cursor.getInt(cursor.getColumnIndex("dataReceivedEncoding")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(ConnectorImpl model, ContentValues values) {
		values.put("id", model.getId());
		values.put("description", model.getDescription());
		values.put("url", model.getUrl());
		// A null type is stored as NULL, and a set one becomes a one-character string; for
		// example, 'A' becomes "A".
		values.put("type", model.getType() == null ? null : String.valueOf(model.getType()));
		// A return type of char 0 counts as unset and is stored as NULL, which readFromCursor then
		// skips.
		values.put("returnType", model.getReturnType() == 0 ? null : String.valueOf(model.getReturnType()));
		// A null code is stored as NULL, and the isNull test in readFromCursor turns it back into
		// null.
		values.put("successfulReturnCode", model.getSuccessfulReturnCode());
		values.put("errorMessage", model.getErrorMessage());
		values.put("defaultReturnError", model.getDefaultReturnError());
		values.put("hashTokenParsingEnable", model.isHashTokenParsingEnable());
		values.put("useAuthorizationCode", model.isUseAuthorizationCode());
		values.put("authenticationData", model.getAuthenticationData());
		values.put("dataReceivedEncoding", model.getDataReceivedEncoding());
	}
}
