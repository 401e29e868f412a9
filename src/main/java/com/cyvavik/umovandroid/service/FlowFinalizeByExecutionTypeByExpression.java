package com.cyvavik.umovandroid.service;

import android.app.Activity;

import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * For activities whose execution type is decided by expression (type 3): when the activity is
 * finalized, its "finalize task" and "finalize activity" validation expressions decide whether
 * the task or only the activity ends; the outcome is left on the execution for the task to read.
 */
public class FlowFinalizeByExecutionTypeByExpression {

	/**
	 * Object type the validation expressions use for an activity. Only expressions of that type
	 * whose object id is this activity's id are read.
	 */
	private static final int OBJECT_TYPE_ACTIVITY = 1;

	private final Activity activity;
	private final Task task;
	private final ActivityTask activityTask;
	private final TaskExecutionManager taskExecutionManager;

	public FlowFinalizeByExecutionTypeByExpression(Activity activity, Task task, ActivityTask activityTask, TaskExecutionManager taskExecutionManager) {
		this.activity = activity;
		this.task = task;
		this.activityTask = activityTask;
		this.taskExecutionManager = taskExecutionManager;
	}

	public void executeFlow() {
		// Clearing the flow first means a result left by an earlier activity is never read for
		// this one when no expression applies.
		if (task == null || activityTask == null || !activityTask.isExecutionTypeByValidationExpression()) {
			taskExecutionManager.setExpressionsFlowForExecutionTypeByExpression(null);
			return;
		}

		List<ValidationExpressionVO> finalizeExpressions = new ArrayList<ValidationExpressionVO>();
		// Every stored expression is loaded and filtered here. Only those able to finalize the
		// task or the activity reach the controller.
		for (ValidationExpressionVO validationExpression : new ValidationExpressionService(activity).retrieveAll().getQueryResult()) {
			if (validationExpression.getObjectType() == OBJECT_TYPE_ACTIVITY && validationExpression.getObjectId() == activityTask.getId()
					&& (validationExpression.shouldFinalizeTask() || validationExpression.shouldFinalizeActivityTask())) {
				finalizeExpressions.add(validationExpression);
			}
		}

		// Whatever the controller returns is stored, including for an empty list of expressions.
		ExpressionsFlow flow = ExpressionsController.getInstance(activity)
				.executeExpressionForFinalizeTaskOrActivityTask(finalizeExpressions, taskExecutionManager);
		taskExecutionManager.setExpressionsFlowForExecutionTypeByExpression(flow);
	}
}
