package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;

/**
 * Manipulador do histórico de atividade usado pelas expressões.
 */
public class ActivityHistoricalManipulator {

	private final Context context;

	/**
	 * The historical to change is the one passed to each call, so the execution is not kept.
	 */
	public ActivityHistoricalManipulator(Context context, TaskExecutionManager taskExecutionManager) {
		// taskExecutionManager is not stored, and nothing in this class reads it.
		this.context = context;
	}

	/**
	 * A historical reproved by its validation expression goes to the server asking for approval;
	 * an approved one does not. The change is saved at once.
	 */
	public void updateHistoricalWhenRequestHistoricalApproval(ActivityHistorical activityHistorical, boolean isReproved) {
		// Passing false clears a request set earlier. The update writes the historical at once,
		// outside any execution save.
		activityHistorical.setRequestHistoricalApproval(isReproved);
		new ActivityHistoricalService(context).update(activityHistorical);
	}
}
