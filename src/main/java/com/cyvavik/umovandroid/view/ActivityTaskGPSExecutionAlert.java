/*
 * Shows a queue of GPS task alerts one at a time, each as a dialog about entering or leaving a
 * task's radius. Intents fill the queue: the NEW extra replaces it, the APPEND extra adds to it,
 * and items already queued are skipped. The execute-now flag and execution type also come from
 * intents and keep their values until a later intent sets them. refreshAlert runs on resume and on
 * each new intent; it finishes the activity when the queue is empty and otherwise shows the head
 * item unless that item is already on screen. The entry points are synchronized around this shared
 * queue and dialog state.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionTaskGPSExecutionAlertDontExecute;
import com.cyvavik.umovandroid.action.ActionTaskGPSExecutionAlertExecute;
import com.cyvavik.umovandroid.model.TaskGPSExecutionAlertData;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.util.LinkedList;
import java.util.List;

public class ActivityTaskGPSExecutionAlert extends TTActivity {

	public final static String ID_EXTRA_ALERT_DATA_ARRAY_NEW = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayNew";

	public final static String ID_EXTRA_ALERT_DATA_ARRAY_APPEND = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayAppend";

	public final static String ID_EXTRA_CAN_EXECUTE_NOW = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.canExecuteNow";

	public final static String ID_EXTRA_EXECUTION_TYPE = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.executionType";

	public final static int EXECUTION_TYPE_ENTER = 0;

	public final static int EXECUTION_TYPE_LEAVE = 1;

	/**
	 * Display order is queue order, with the head shown first; the don't-execute action receives
	 * the list object current when its callback runs, and a NEW extra replaces that object.
	 */
	private List<TaskGPSExecutionAlertData> alertDataQueue = new LinkedList<>();

	/**
	 * Kept across intents; it is overwritten only when an intent carries the extra.
	 */
	private boolean canExecuteNow = false;

	private int executionType;

	private AlertDialog alertDialog;

	/**
	 * The item whose dialog is on screen, or null when none is; refreshAlert compares against it
	 * so that a resume does not rebuild the same dialog.
	 */
	private TaskGPSExecutionAlertData currentAlertData;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_gpsexecution_alert);
		readDataFromIntent(getIntent());
	}

	@Override
	protected void applyCustomTheme() {

	}

	@Override
	protected synchronized void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reading comes first so the refresh sees the updated queue and flags.
		readDataFromIntent(intent);
		refreshAlert();
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		refreshAlert();
	}

	private synchronized void refreshAlert() {

		// An empty queue, for example after a NEW extra with an empty array, closes the activity.
		if (alertDataQueue.isEmpty()) {
			finish();
		} else {
			TaskGPSExecutionAlertData nextAlertData = alertDataQueue.get(0);
			// Equality decides: an APPEND that leaves the head unchanged keeps the open dialog,
			// even if the execute-now flag or the type changed meanwhile.
			if (currentAlertData == null || !nextAlertData.equals(currentAlertData)) {
				showAlert(nextAlertData);
			}
		}
	}

	private synchronized void showAlert(TaskGPSExecutionAlertData alertData) {
		// Any open dialog is closed first, so at most one dialog is held at a time.
		dismissCurrentAlertDialog();
		currentAlertData = alertData;
		String title;
		// Any type other than EXECUTION_TYPE_ENTER gets the "left radius" title.
		if (executionType == EXECUTION_TYPE_ENTER) {
			title = getString(R.string.taskGPSExecutionEnteredRadiusAlertTitle, alertData.getTaskDescription());
		} else {
			title = getString(R.string.taskGPSExecutionLeftRadiusAlertTitle, alertData.getTaskDescription());
		}
		String yesLabel = LanguageService.getValue(this, "general.yes");
		String noLabel = LanguageService.getValue(this, "general.no");
		if (canExecuteNow) {
			String message = getString(R.string.taskGPSExecutionEnteredOrLeftRadiusAlertQuestion, alertData.getActivityDescription());
			// The message is built as the question, then " ", the "at" string, " ", the address,
			// and a closing "?"; the advice branch ends with "." instead.
			message += getAddressForMessage(alertData);
			message += "?";
			alertDialog = MaterialDesignShowMessageService.getInstance().showConfirmationMessage(this, title, message, yesLabel, noLabel, createYesCallback(alertData.getTaskId(), alertData.getActivityId()), createDismissAlertCallback(alertData.getTaskId()));
		} else {
			String message = getString(R.string.taskGPSExecutionEnteredOrLeftRadiusAlertAdvice, alertData.getActivityDescription());
			message += getAddressForMessage(alertData);
			message += ".";
			alertDialog = MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, title, message, createDismissAlertCallback(alertData.getTaskId()), false, null);
		}
	}

	private String getAddressForMessage(TaskGPSExecutionAlertData alertData) {
		String result = " " + getString(R.string.at);
		result += " ";
		result += alertData.getLocationAddress();
		return result;
	}

	private void dismissCurrentAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		// Both fields are cleared even when no dialog was open.
		alertDialog = null;
		currentAlertData = null;
	}

	private Runnable createYesCallback(final long taskId, final long activityId) {
		return new Runnable() {
			@Override
			public void run() {
				// executionType is read when the button is pressed, not when the dialog was built.
				ActionTaskGPSExecutionAlertExecute action = new ActionTaskGPSExecutionAlertExecute(ActivityTaskGPSExecutionAlert.this, taskId, activityId, executionType);
				action.execute();
			}
		};
	}

	private Runnable createDismissAlertCallback(final long taskId) {
		return new Runnable() {
			@Override
			public void run() {
				// Clearing these fields means the next refreshAlert treats the head as new and
				// shows it again, unless the action removed it from the queue.
				alertDialog = null;
				currentAlertData = null;
				ActionTaskGPSExecutionAlertDontExecute action = new ActionTaskGPSExecutionAlertDontExecute(ActivityTaskGPSExecutionAlert.this, taskId, alertDataQueue, executionType);
				action.execute();
			}
		};
	}

	private void readDataFromIntent(Intent intent) {
		if (intent.hasExtra(ID_EXTRA_ALERT_DATA_ARRAY_NEW)) {
			// NEW discards every queued item before adding the new array.
			alertDataQueue = new LinkedList<>();
			TaskGPSExecutionAlertData[] alertDataArray = (TaskGPSExecutionAlertData[]) intent.getSerializableExtra(ID_EXTRA_ALERT_DATA_ARRAY_NEW);
			pushAlertDataArrayToQueue(alertDataArray);
		}
		if (intent.hasExtra(ID_EXTRA_ALERT_DATA_ARRAY_APPEND)) {
			TaskGPSExecutionAlertData[] alertDataArray = (TaskGPSExecutionAlertData[]) intent.getSerializableExtra(ID_EXTRA_ALERT_DATA_ARRAY_APPEND);
			pushAlertDataArrayToQueue(alertDataArray);
		}
		if (intent.hasExtra(ID_EXTRA_CAN_EXECUTE_NOW)) {
			canExecuteNow = intent.getBooleanExtra(ID_EXTRA_CAN_EXECUTE_NOW, false);
		}
		if (intent.hasExtra(ID_EXTRA_EXECUTION_TYPE)) {
			executionType = intent.getIntExtra(ID_EXTRA_EXECUTION_TYPE, EXECUTION_TYPE_ENTER);
		}
	}

	private void pushAlertDataArrayToQueue(TaskGPSExecutionAlertData[] alertDataArray) {
		for (TaskGPSExecutionAlertData alertData : alertDataArray) {
			// contains compares by equals, so repeats inside one array are dropped as well.
			if (!alertDataQueue.contains(alertData)) {
				alertDataQueue.add(alertData);
			}
		}
	}

}
