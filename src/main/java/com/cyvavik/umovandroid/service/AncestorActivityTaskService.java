package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.AncestorActivityTaskDAO;
import com.cyvavik.umovandroid.model.AncestorActivityTask;

/**
 * Ancestor links between activities (ANCESTORACTIVITYTASK): the activities whose execution unlocks (type 0) or blocks (type 1) another one.
 */
public class AncestorActivityTaskService extends CrudService<AncestorActivityTask> {

	/**
	 * This service only does plain CRUD, through a DAO built on the given context.
	 */
	public AncestorActivityTaskService(Context context) {
		super(new AncestorActivityTaskDAO(context));
	}
}
