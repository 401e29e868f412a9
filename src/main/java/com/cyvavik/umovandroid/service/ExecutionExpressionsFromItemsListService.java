package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Runs the value expressions of the section fields shown on the items list off the UI thread, on
 * a copy of the execution with its own expressions controller, so they never meet the screen's
 * own execution.
 */
public class ExecutionExpressionsFromItemsListService extends Service {

	public ExecutionExpressionsFromItemsListService(Context context) {
		super(context);
	}

	/**
	 * A copy of the current execution (task, activity, section, groups, item, loaded answers)
	 * that is not stored and has its own expressions controller.
	 */
	public TaskExecutionManager cloneTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
		// Each part of the current execution is handed over through the setters, and the clone is
		// not stored anywhere, so nothing else sees it.
		TaskExecutionManager clone = new TaskExecutionManager();
		clone.setCurrentAgent(taskExecutionManager.getCurrentAgent());
		clone.setCurrentTask(taskExecutionManager.getCurrentTask());
		clone.setCurrentTaskType(taskExecutionManager.getCurrentTaskType());
		clone.setCurrentActivityType(taskExecutionManager.getCurrentActivityType());
		clone.setCurrentActivityTask(taskExecutionManager.getCurrentActivityTask());
		clone.setCurrentActivityHistorical(taskExecutionManager.getCurrentActivityHistorical());
		clone.setCurrentActivityFields(taskExecutionManager.getCurrentActivityFields());
		clone.setCurrentSections(taskExecutionManager.getCurrentSections());
		clone.setCurrentSection(taskExecutionManager.getCurrentSection());
		clone.setCurrentMasterGroup(taskExecutionManager.getCurrentMasterGroup());
		clone.setCurrentItemGroup(taskExecutionManager.getCurrentItemGroup());
		clone.setCurrentItem(taskExecutionManager.getCurrentItem());
		clone.setCurrentFieldHistoricals(taskExecutionManager.getCurrentFieldHistoricals());
		clone.setMobileParameters(taskExecutionManager.getMobileParameters());

		// The clone gets a new controller, so expression state built off the UI thread stays out
		// of the controller the screen is using.
		clone.setExpressionsController(new ExpressionsController(getContext()));
		return clone;
	}

	/**
	 * Tells the agent that the expressions of the list's fields failed for an item.
	 */
	public static void showAlertMessageForErrorOnExecuteItemValueExpressionsFromSectionFieldsOnList(Activity activity, Exception exception) {
		// The exception's message goes on its own line only when there is one. A null message
		// leaves just the translated text.
		String message = LanguageService.getValue(activity, "expressions.messages.valueExpressionError")
				+ (exception.getMessage() != null ? "\n" + exception.getMessage() : "");
		MaterialDesignShowMessageService.getInstance().showSimpleMessage(activity, "", message, null, true, null);
	}
}
