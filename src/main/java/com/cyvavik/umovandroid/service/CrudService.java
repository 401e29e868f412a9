package com.cyvavik.umovandroid.service;

import com.cyvavik.umovandroid.dao.DAO;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.DataResult;

/**
 * Base of the services that keep one table: the plain create, read, update and delete go
 * straight to the DAO given by the subclass, and the context is the DAO's.
 */
public class CrudService<T> extends Service {

	private final DAO<T> dao;

	public CrudService(DAO<T> dao) {
		// The context comes from the DAO, so a null DAO fails here with a NullPointerException
		// before the service exists.
		super(dao.getContext());
		this.dao = dao;
	}

	public DAO<T> getDAO() {
		return dao;
	}

	public DataResult<T> create(T object) {
		return dao.create(object);
	}

	/**
	 * With triggerCreateListener false the DAO's create listener is not told of the new row.
	 */
	public DataResult<T> create(T object, boolean triggerCreateListener) {
		return dao.create(object, triggerCreateListener);
	}

	public DataResult<T> update(T object) {
		return dao.update(object);
	}

	/**
	 * Updates the stored row of the object, or creates it when there is none.
	 */
	public DataResult<T> createOrUpdate(T object) {
		return dao.createOrUpdate(object);
	}

	public DataResult<T> delete(T object) {
		return dao.delete(object);
	}

	public DataResult<T> deleteAll() {
		return dao.deleteAll();
	}

	/**
	 * Finds the rows that match the given object by the DAO's default comparison (usually its id).
	 */
	public DataResult<T> retrieve(T object) {
		return dao.retrieve(object);
	}

	/**
	 * The same, for callers that hold the object to compare as a BaseEntity.
	 */
	@SuppressWarnings("unchecked")
	public DataResult<T> retrieve(BaseEntity object) {
		// The cast is unchecked. The caller must pass an entity of this service's type; a wrong
		// type is not caught here but only where the DAO uses it as T.
		return dao.retrieve((T) object);
	}

	public DataResult<T> retrieveAll() {
		return dao.retrieveAll();
	}

	/**
	 * Returns the row with the given id, or null when there is none.
	 */
	public T retrieveById(long id) {
		return dao.retrieveById(id);
	}

	public int getRecordsCount() {
		return dao.getRecordsCount();
	}
}
