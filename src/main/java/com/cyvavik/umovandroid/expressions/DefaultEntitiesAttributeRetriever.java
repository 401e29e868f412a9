package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.SystemParametersService;

/**
 * Base of the retrievers that read attributes of the registered entities (location, agent, task)
 * for expressions; attributes that are not fixed are the entity's custom fields.
 */
public abstract class DefaultEntitiesAttributeRetriever {

	private final Context context;
	private final TaskExecutionManager taskExecutionManager;
	/**
	 * The service is created on first use and reused for the life of this retriever.
	 */
	private CustomFieldValueService customFieldValueService;

	public DefaultEntitiesAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}

	public Context getContext() {
		return context;
	}

	public CustomFieldValueService getCustomFieldValueService() {
		if (customFieldValueService == null) {
			customFieldValueService = new CustomFieldValueService(context);
		}
		return customFieldValueService;
	}

	/**
	 * The entity whose custom fields this retriever reads.
	 */
	public abstract CustomFieldEntityType getCustomFieldEntityType();

	/**
	 * A new service is created on each call, and the parameters are not kept here.
	 */
	public SystemParameters getSystemParameters() {
		return new SystemParametersService(context).getSystemParameters();
	}

	/**
	 * May be null. TaskAttributeRetriever checks for that before reading the current task.
	 */
	public TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}
}
