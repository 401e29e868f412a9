package com.cyvavik.umovandroid.dao.listener;

/**
 * Told by a DAO around each row it creates: beforeCreate runs before the insert, afterCreate only
 * when the insert succeeded, with the id the database assigned already set on the entity.
 */
public interface CreateListener<T> {

	/**
	 * Runs before the insert, so the entity has no database id yet.
	 */
	void beforeCreate(T entity);

	/**
	 * Runs only after a successful insert.
	 */
	void afterCreate(T entity);
}
