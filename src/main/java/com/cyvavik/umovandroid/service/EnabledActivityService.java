package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.EnabledActivityDAO;
import com.cyvavik.umovandroid.model.EnabledActivity;

/**
 * Activities the agent may choose for a new task (ENABLEDACTIVITY).
 */
public class EnabledActivityService extends CrudService<EnabledActivity> {

	/**
	 * Each service builds its own DAO on the given context.
	 */
	public EnabledActivityService(Context context) {
		super(new EnabledActivityDAO(context));
	}
}
