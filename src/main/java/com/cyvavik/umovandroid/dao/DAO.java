package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.cyvavik.umovandroid.dao.listener.CreateListener;
import com.cyvavik.umovandroid.dao.listener.DeletionListener;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Base of every DAO: keeps the rows of one table and turns them into objects of T and back.
 * Subclasses say how a row is read (readFromCursor), how an object is written
 * (setContentValuesToCreateOrUpdate) and which row an object stands for
 * (getDefaultCriteriaToCompare); this class runs the SQL on the database of DataBaseManager.
 * <p>
 * Values of a Criteria are bound as parameters. The operations that answer with a DataResult do
 * not throw: on failure the result is not ok and carries the error message and an empty list.
 */
public abstract class DAO<T> {

	/**
	 * The table name is joined into the SQL text and never bound, so it must be the table name
	 * exactly as in the schema.
	 */
	private final String tableName;

	private final Context context;

	/**
	 * There is one listener of each kind. Setting another replaces it, and null turns it off.
	 */
	private CreateListener<T> createListener;

	private DeletionListener<T> deletionListener;

	/**
	 * The database is reached only when an operation runs, so a DAO may be built while
	 * DataBaseManager itself is being created.
	 */
	public DAO(String tableName, Context context) {
		this.tableName = tableName;
		this.context = context;
	}

	/**
	 * The criteria that finds the stored row of this object, used by retrieve, update, delete and
	 * createOrUpdate of a single object.
	 */
	protected abstract Criteria getDefaultCriteriaToCompare(T object);

	protected abstract T readFromCursor(Cursor cursor);

	protected abstract void setContentValuesToCreateOrUpdate(T object, ContentValues values);

	/**
	 * Reads only the attributes a list needs; by default the whole row.
	 */
	protected T readSimplifiedFromCursor(Cursor cursor) {
		return readFromCursor(cursor);
	}

	/**
	 * Columns the retrievals by criteria and retrieveAll are ordered by; none by default.
	 */
	protected String[] getOrderByCollumnNames() {
		return null;
	}

	public Context getContext() {
		return context;
	}

	protected DataBaseManager getDataBaseManager() {
		return DataBaseManager.getInstance(context);
	}

	public void setCreateListener(CreateListener<T> createListener) {
		this.createListener = createListener;
	}

	public void setDeletionListener(DeletionListener<T> deletionListener) {
		this.deletionListener = deletionListener;
	}

	/**
	 * Inserts the object. When the values leave out the id, the database assigns it and it is set
	 * back on the entity.
	 */
	public DataResult<T> create(T object) {
		return create(object, true);
	}

	/**
	 * The same; with triggerCreateListener false the create listener is not told, as when a row
	 * is only moved from another table.
	 */
	public DataResult<T> create(T object, boolean triggerCreateListener) {
		try {
			// beforeCreate runs before the values are read, so any changes it makes to the object
			// are saved.
			if (triggerCreateListener && createListener != null) {
				createListener.beforeCreate(object);
			}

			ContentValues values = new ContentValues();
			setContentValuesToCreateOrUpdate(object, values);
			// insertOrThrow throws on a constraint failure. The catch turns that into a failed
			// result, and afterCreate is not called.
			long rowId = getDataBaseManager().getSqLiteDatabase().insertOrThrow(tableName, null, values);

			// The rowid of the new row becomes the entity's id only when the subclass leaves "id"
			// out. DAOs that write their own id keep it.
			if (!values.containsKey("id") && object instanceof BaseEntity) {
				((BaseEntity) object).setId(rowId);
			}

			if (triggerCreateListener && createListener != null) {
				createListener.afterCreate(object);
			}

			return success(object);
		} catch (Exception e) {
			return failure(e);
		}
	}

	public DataResult<T> update(T object) {
		return update(object, getDefaultCriteriaToCompare(object));
	}

	/**
	 * Writes the object's values on every row the criteria matches.
	 */
	protected DataResult<T> update(T object, Criteria criteriaToCompare) {
		ContentValues values = new ContentValues();
		setContentValuesToCreateOrUpdate(object, values);
		DataResult<T> result = update(values, criteriaToCompare);
		// The result is ok even when the criteria matched no row, since the count of changed rows
		// is not looked at.
		return result.isOk() ? success(object) : result;
	}

	protected DataResult<T> update(ContentValues values, Criteria criteria) {
		try {
			List<Object> arguments = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
			boolean first = true;
			// Each column and its value are added in the same pass, so the '?' marks and the
			// arguments stay paired whatever order keySet gives.
			for (String column : values.keySet()) {
				if (!first) {
					sql.append(", ");
				}
				sql.append(column).append(" = ?");
				arguments.add(values.get(column));
				first = false;
			}
			sql.append(" WHERE ").append(criteria.getWhereClause());
			// The criteria's arguments go after the SET values because their marks come later in
			// the SQL.
			arguments.addAll(Arrays.asList(criteria.getArguments()));

			executeUpdateOrDelete(sql.toString(), arguments.toArray());
			return new DataResult<T>(true, "", new ArrayList<T>());
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * Updates the stored row that getDefaultCriteriaToCompare finds, or creates one when there is
	 * none.
	 */
	public DataResult<T> createOrUpdate(T object) {
		Criteria criteria = getDefaultCriteriaToCompare(object);
		try {
			// A failure of the count ends here. A failure of update or create comes back as that
			// method's own result.
			if (getRecordsCountOrThrow(criteria) > 0) {
				return update(object, criteria);
			}
		} catch (Exception e) {
			return failure(e);
		}
		return create(object);
	}

	public DataResult<T> delete(T object) {
		return delete(getDefaultCriteriaToCompare(object));
	}

	/**
	 * With a deletion listener set, the matching rows are read first and handed to it before and
	 * after the delete; they are also the list of the result.
	 */
	protected DataResult<T> delete(Criteria criteria) {
		try {
			List<T> deleted = new ArrayList<T>();
			if (deletionListener != null) {
				// The rows are read before the delete, since afterwards they are gone. With no
				// listener the result list stays empty.
				deleted = queryList("SELECT * FROM " + tableName + " WHERE " + criteria.getWhereClause(), criteria.getArguments(), false);
				deletionListener.beforeDelete(deleted);
			}

			// If beforeDelete throws, nothing is deleted and the result is a failure.
			executeUpdateOrDelete("DELETE FROM " + tableName + " WHERE " + criteria.getWhereClause(), criteria.getArguments());

			if (deletionListener != null) {
				deletionListener.afterDelete(deleted);
			}
			return new DataResult<T>(true, "", deleted);
		} catch (Exception e) {
			return failure(e);
		}
	}

	public DataResult<T> deleteAll() {
		try {
			if (deletionListener != null) {
				// deleteAll hands the listener no rows.
				deletionListener.beforeDeleteAll();
			}

			executeUpdateOrDelete("DELETE FROM " + tableName, null);

			if (deletionListener != null) {
				deletionListener.afterDeleteAll();
			}
			return new DataResult<T>(true, "", new ArrayList<T>());
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * The stored rows that stand for the object (normally none or one).
	 */
	public DataResult<T> retrieve(T object) {
		return retrieve(getDefaultCriteriaToCompare(object));
	}

	/**
	 * The row whose id column holds this id, or null when there is none.
	 */
	public T retrieveById(long id) {
		return retrieve(new Criteria("id", id)).getFirstElementFromQueryResult();
	}

	protected DataResult<T> retrieve(Criteria criteria) {
		String sql = "SELECT * FROM " + tableName + " WHERE " + criteria.getWhereClause() + getOrderByClause();
		return doQueryBySQL(sql, criteria.getArguments(), 0, false);
	}

	public DataResult<T> retrieveAll() {
		return retrieveAll(false);
	}

	public DataResult<T> retrieveAll(boolean readOnlyImportantAttributes) {
		return doQueryBySQL("SELECT * FROM " + tableName + getOrderByClause(), null, 0, readOnlyImportantAttributes);
	}

	public int getRecordsCount() {
		return getRecordsCountBySQL("SELECT COUNT(*) FROM " + tableName);
	}

	protected int getRecordsCount(Criteria criteria) {
		try {
			return getRecordsCountOrThrow(criteria);
		} catch (Exception e) {
			// An error reads as 0, the same as no matching row.
			return 0;
		}
	}

	/**
	 * Runs a query whose first column of the first row is a count; 0 when there is no row or the
	 * query fails.
	 */
	protected int getRecordsCountBySQL(String sql) {
		return getRecordsCountBySQL(sql, null);
	}

	protected int getRecordsCountBySQL(String sql, Object[] arguments) {
		Cursor cursor = null;
		try {
			cursor = getCursorFromSQL(sql, arguments);
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * The distinct non-null values of a numeric column, e.g. every id of the table.
	 */
	public HashSet<Long> retrieveAllIds(String column) {
		HashSet<Long> ids = new HashSet<Long>();
		Cursor cursor = null;
		try {
			// The column name is joined into the SQL, not bound.
			cursor = getCursorFromSQL("SELECT DISTINCT " + column + " FROM " + tableName);
			if (cursor.moveToFirst()) {
				do {
					if (!cursor.isNull(0)) {
						ids.add(cursor.getLong(0));
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// On an error the set comes back empty, never partly filled.
			ids.clear();
		} finally {
			closeCursor(cursor);
		}
		return ids;
	}

	/**
	 * The negative value just below the smallest one stored in the column, for local records that
	 * have no server id yet: -1 when no value is negative, -5 when the smallest is -4.
	 */
	public long getNextMinorNegativeValue(String column) {
		Cursor cursor = null;
		try {
			// MIN skips NULLs, and on an empty table it gives one row holding NULL, hence the null
			// check. Errors are not caught here and reach the caller.
			cursor = getCursorFromSQL("SELECT MIN(" + column + ") FROM " + tableName);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				long minorValue = cursor.getLong(0);
				// A smallest value of 0 or more still gives -1.
				if (minorValue < 0) {
					return minorValue - 1;
				}
			}
		} finally {
			closeCursor(cursor);
		}
		return -1;
	}

	/**
	 * Runs the SQL as given. A query answers with the rows read through readFromCursor; any other
	 * statement is executed and answers with an empty list.
	 */
	protected DataResult<T> doQueryBySQL(String sql) {
		return doQueryBySQL(sql, null, 0, false);
	}

	/**
	 * Reads rowsCount rows starting at row firstRow (counted from 0); with no rowsCount, every
	 * row.
	 */
	protected DataResult<T> doQueryBySQL(String sql, Integer firstRow, Integer rowsCount) {
		if (rowsCount == null) {
			return doQueryBySQL(sql);
		}
		// LIMIT comes before OFFSET in the SQL, so the count is bound first. firstRow 20 with
		// rowsCount 10 reads rows 20 to 29. The SQL must have no '?' of its own, since only these
		// two values are bound.
		Object[] arguments = new Object[] { rowsCount.longValue(), firstRow == null ? 0L : firstRow.longValue() };
		return doQueryBySQL(sql + " LIMIT ? OFFSET ?", arguments, 0, false);
	}

	/**
	 * Runs the SQL with its arguments bound to the '?' marks. A positive top reads at most that
	 * many rows; readOnlyImportantAttributes reads them through readSimplifiedFromCursor.
	 */
	protected DataResult<T> doQueryBySQL(String sql, Object[] arguments, int top, boolean readOnlyImportantAttributes) {
		try {
			// Anything not classed as a SELECT is executed and reads no rows.
			if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_SELECT) {
				SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
				if (arguments == null || arguments.length == 0) {
					database.execSQL(sql);
				} else {
					database.execSQL(sql, arguments);
				}
				return new DataResult<T>(true, "", new ArrayList<T>());
			}

			if (top > 0) {
				List<Object> argumentsWithTop = new ArrayList<Object>();
				if (arguments != null) {
					argumentsWithTop.addAll(Arrays.asList(arguments));
				}
				// The LIMIT mark is the last one in the SQL, so its value goes after the caller's
				// arguments. A top of 1 reads only the first row; 0 or less reads every row.
				argumentsWithTop.add((long) top);
				sql = sql + " LIMIT ?";
				arguments = argumentsWithTop.toArray();
			}

			return new DataResult<T>(true, "", queryList(sql, arguments, readOnlyImportantAttributes));
		} catch (Exception e) {
			return failure(e);
		}
	}

	protected Cursor getCursorFromSQL(String sql) {
		return getCursorFromSQL(sql, null);
	}

	/**
	 * Opens a cursor on the query with each argument bound by its own type (numbers as numbers,
	 * booleans as 1 or 0, text as text); the caller closes it.
	 */
	protected Cursor getCursorFromSQL(String sql, final Object[] arguments) {
		SQLiteDatabase database = getDataBaseManager().getSqLiteDatabase();
		if (arguments == null || arguments.length == 0) {
			return database.rawQuery(sql, null);
		}
		// rawQuery would bind every argument as text. The factory instead binds each one with its
		// own type before the cursor is made.
		return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; i < arguments.length; i++) {
					// Bind positions count from 1.
					DatabaseUtils.bindObjectToProgram(query, i + 1, arguments[i]);
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	/**
	 * Reads every row of the cursor and closes it.
	 */
	protected List<T> cursorToList(Cursor cursor, boolean readOnlyImportantAttributes) {
		List<T> list = new ArrayList<T>();
		try {
			// The cursor is closed even when reading a row throws.
			if (cursor.moveToFirst()) {
				do {
					list.add(readOnlyImportantAttributes ? readSimplifiedFromCursor(cursor) : readFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	protected void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	protected boolean isColumnOnCursor(Cursor cursor, String column) {
		// getColumnIndex gives -1 for a column the query did not return.
		return cursor.getColumnIndex(column) >= 0;
	}

	private List<T> queryList(String sql, Object[] arguments, boolean readOnlyImportantAttributes) {
		return cursorToList(getCursorFromSQL(sql, arguments), readOnlyImportantAttributes);
	}

	private int getRecordsCountOrThrow(Criteria criteria) {
		Cursor cursor = null;
		try {
			cursor = getCursorFromSQL("SELECT COUNT(*) FROM " + tableName + " WHERE " + criteria.getWhereClause(), criteria.getArguments());
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			closeCursor(cursor);
		}
	}

	private int executeUpdateOrDelete(String sql, Object[] arguments) {
		// The statement is closed in the finally even when binding or executing fails. The return
		// value is the number of rows changed.
		SQLiteStatement statement = getDataBaseManager().getSqLiteDatabase().compileStatement(sql);
		try {
			// Null arguments means there is nothing to bind, as in deleteAll.
			if (arguments != null) {
				for (int i = 0; i < arguments.length; i++) {
					DatabaseUtils.bindObjectToProgram(statement, i + 1, arguments[i]);
				}
			}
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private String getOrderByClause() {
		// Names are joined in the order given, and the first one sorts first: {"description"}
		// gives " ORDER BY description". The leading space lets the clause be appended right after
		// the table name or the WHERE clause.
		String[] columns = getOrderByCollumnNames();
		if (columns == null || columns.length == 0) {
			return "";
		}
		StringBuilder orderBy = new StringBuilder(" ORDER BY ");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				orderBy.append(", ");
			}
			orderBy.append(columns[i]);
		}
		return orderBy.toString();
	}

	private DataResult<T> success(T object) {
		List<T> list = new ArrayList<T>();
		list.add(object);
		return new DataResult<T>(true, "", list);
	}

	private DataResult<T> failure(Exception e) {
		// Some exceptions carry no message, so toString stands in and the message is never null.
		return new DataResult<T>(false, e.getMessage() != null ? e.getMessage() : e.toString(), new ArrayList<T>());
	}
}
