/*
 * Provides only the create, read, update and delete inherited from CrudService, backed by a
 * DashboardDAO built on the given context.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.DashboardDAO;
import com.cyvavik.umovandroid.model.Dashboard;

/**
 * Dashboards the agent may open (DASHBOARD).
 */
public class DashboardService extends CrudService<Dashboard> {

	public DashboardService(Context context) {
		super(new DashboardDAO(context));
	}
}
