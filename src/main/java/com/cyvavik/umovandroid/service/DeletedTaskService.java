package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.DeletedTaskDAO;
import com.cyvavik.umovandroid.model.DeletedTask;

/**
 * Tasks the server deleted while the agent was executing them (DELETEDTASKS), removed once the execution ends.
 */
public class DeletedTaskService extends CrudService<DeletedTask> {

	/**
	 * Each service builds its own DAO on the given context.
	 */
	public DeletedTaskService(Context context) {
		super(new DeletedTaskDAO(context));
	}
}
