package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a data operation: whether it went well, a message, and the records it returned. The
 * record list is never null, so callers can add to it and read it directly.
 */
public class DataResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok;
	private String message;
	private List<T> queryResult;

	public DataResult(boolean ok, String message, List<T> queryResult) {
		this.ok = ok;
		this.message = message;
		// A null list becomes an empty one, so the getters and isOkAndNotEmpty never meet null.
		this.queryResult = queryResult == null ? new ArrayList<T>() : queryResult;
	}

	/**
	 * A successful result holding the given records.
	 */
	public DataResult(List<T> queryResult) {
		// An empty message rather than null, so joining this result with another adds no extra
		// line.
		this(true, "", queryResult);
	}

	/**
	 * Joins two results: ok only when both are, the messages that are not empty one per line,
	 * and the records of the first followed by those of the second.
	 */
	public DataResult(DataResult<T> first, DataResult<T> second) {
		this.ok = first.isOk() && second.isOk();

		// A null message counts as empty here. When both messages are empty, the second one is
		// kept as it is, even if it is null.
		if (TextUtils.isEmpty(first.getMessage())) {
			this.message = second.getMessage();
		} else if (TextUtils.isEmpty(second.getMessage())) {
			this.message = first.getMessage();
		} else {
			this.message = first.getMessage() + "\n" + second.getMessage();
		}

		// A new list, so joining never changes the lists held by first or second.
		this.queryResult = new ArrayList<T>(first.getQueryResult());
		this.queryResult.addAll(second.getQueryResult());
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The list itself is returned, not a copy. Adding to it changes this result.
	 */
	public List<T> getQueryResult() {
		return queryResult;
	}

	/**
	 * True when the operation went well and returned at least one record.
	 */
	public boolean isOkAndNotEmpty() {
		return ok && !queryResult.isEmpty();
	}

	/**
	 * The first record, or null when there is none.
	 */
	public T getFirstElementFromQueryResult() {
		return queryResult.isEmpty() ? null : queryResult.get(0);
	}
}
