package com.cyvavik.umovandroid.dao.listener;

import java.util.List;

/**
 * Told by a DAO around its deletes. A delete by criteria hands over the rows it matches, read
 * before they are removed; afterDelete and afterDeleteAll run only when the delete succeeded.
 */
public interface DeletionListener<T> {

	/**
	 * Gets the rows the delete is about to remove.
	 */
	void beforeDelete(List<T> list);

	/**
	 * Runs only when the delete succeeded.
	 */
	void afterDelete(List<T> list);

	void beforeDeleteAll();

	/**
	 * Runs only when the delete succeeded.
	 */
	void afterDeleteAll();
}
