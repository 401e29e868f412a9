package com.cyvavik.umovandroid.db;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name. A column the cursor does not carry reads as
 * null for text and 0 for numbers, so one reader serves queries that select only part of a table.
 */
public class CursorReader {

	private final Cursor cursor;

	public CursorReader(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getString(String column) {
		// getColumnIndex gives -1 for a column the cursor does not carry.
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	public long getLong(String column) {
		int index = cursor.getColumnIndex(column);
		// An absent column reads 0, the same as a stored 0.
		return index < 0 ? 0 : cursor.getLong(index);
	}

	public int getInt(String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	public double getDouble(String column) {
		int index = cursor.getColumnIndex(column);
		// A double is read as 0 too when the column is absent.
		return index < 0 ? 0 : cursor.getDouble(index);
	}
}
