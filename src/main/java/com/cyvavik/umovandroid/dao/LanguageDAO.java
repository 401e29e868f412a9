/*
 * Keeps the server's texts as key and value rows, using Map.Entry as the model so the generic DAO
 * base can read them. retrieveExpressions folds all rows into a map, while saveExpressions
 * rewrites the whole table in one transaction.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavik.umovandroid.db.Criteria;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The texts the server sent for the application (LANGUAGE), one row per key.
 */
public class LanguageDAO extends DAO<Map.Entry<String, String>> {

	public LanguageDAO(Context context) {
		super("LANGUAGE", context);
	}

	/**
	 * Every stored text by its key.
	 */
	public Map<String, String> retrieveExpressions() {
		// In a HashMap the row order is lost, and if two rows ever share a key the later one read
		// wins.
		Map<String, String> expressions = new HashMap<String, String>();
		for (Map.Entry<String, String> expression : retrieveAll().getQueryResult()) {
			expressions.put(expression.getKey(), expression.getValue());
		}
		return expressions;
	}

	/**
	 * Replaces every stored text by the given ones, all or nothing.
	 */
	public void saveExpressions(Map<String, String> expressions) {
		SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
		// If any step throws before setTransactionSuccessful, endTransaction rolls back and the
		// old texts stay in place.
		database.beginTransaction();
		try {
			// A null where clause removes every row; with an empty map the table is left empty.
			database.delete("LANGUAGE", null, null);
			for (Map.Entry<String, String> expression : expressions.entrySet()) {
				ContentValues values = new ContentValues();
				setContentValuesToCreateOrUpdate(expression, values);
				// insertOrThrow throws on failure instead of returning -1, so one bad entry undoes
				// the whole replacement.
				database.insertOrThrow("LANGUAGE", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Map.Entry<String, String> expression) {
		// A text is matched to its row by key.
		return new Criteria("key", expression.getKey());
	}

	@Override
	protected Map.Entry<String, String> readFromCursor(Cursor cursor) {
		return new AbstractMap.SimpleEntry<String, String>(cursor.getString(cursor.getColumnIndex("key")),
				cursor.getString(cursor.getColumnIndex("value")));
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Map.Entry<String, String> expression, ContentValues values) {
		values.put("key", expression.getKey());
		values.put("value", expression.getValue());
	}
}
