/*
 * Keeps the history of task executions in its own store, through a CRUD base service and a DAO
 * made for that record type. It creates begin-of-execution records stamped with the current time
 * and the current sync counter. It rewrites stored task ids when tasks receive new ids. It moves
 * completed records into a separate ready-to-be-sent store owned by another service. The remaining
 * lookups and deletes by task or activity history pass straight to the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskExecutionHistoricalDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.Date;
import java.util.List;

public class TaskExecutionHistoricalService extends CrudService<TaskExecutionHistorical> {

	private final TaskExecutionHistoricalDAO dao;
	
	public TaskExecutionHistoricalService(Context context) {
		super(new TaskExecutionHistoricalDAO(context));
		// Casts back to the concrete DAO so its specific queries can be called; this works because
		// the constructor passed that same DAO type to the superclass.
		dao = (TaskExecutionHistoricalDAO) getDAO();
	}
	
	/**
	 * Applies one DAO replacement per change, in list order; an empty list changes nothing.
	 */
	public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
		for (TaskIdChange taskIdChange : taskIdChanges) {
			dao.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
		}
	}

	public TaskExecutionHistorical createExecutionBeginHistorical(long taskId, boolean isBackground) {
		TaskExecutionHistorical historical = new TaskExecutionHistorical();
		historical.setTaskId(taskId);
		historical.setBackgroundExecution(isBackground);
		historical.setHistoricalType(0);
		DateFormatter dateFormatter = new DateFormatter();
		// The timestamp and sync counter are read when the record is built, so they reflect the
		// moment execution began.
		historical.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
		historical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
		// Persisted through the CRUD base before return, so callers get the record that was
		// stored.
		create(historical);
		return historical;
	}

	public DataResult<TaskExecutionHistorical> deleteBeginExecutionHistoricalByTaskId(long taskId) {
		return dao.deleteBeginExecutionHistoricalByTaskId(taskId);
	}

	public DataResult<TaskExecutionHistorical> deleteByActivityHistoricalId(long activityHistoricalId) {
		return dao.deleteByActivityHistoricalId(activityHistoricalId);
	}

	public void moveCompletedToReadyToBeSentStructure() {
		List<TaskExecutionHistorical> list = dao.retrieveCompletedHistoricals().getQueryResult();
		// An empty result skips building the ready-to-be-sent service entirely.
		if (list.size() > 0) {
			CrudService taskExecutionHistoricalReadyToBeSentService = new TaskExecutionHistoricalReadyToBeSentService(getContext());
			for (TaskExecutionHistorical taskExecutionHistorical : list) {
				// Removed from this store first, then its id is reset to 0 and its sync counter
				// refreshed before insert, so the copy does not carry the id it had here.
				delete(taskExecutionHistorical);
				taskExecutionHistorical.setId(0L);
				taskExecutionHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
				taskExecutionHistoricalReadyToBeSentService.create(taskExecutionHistorical);
			}
		}
	}

	public DataResult<TaskExecutionHistorical> retrieveBeginHistoricalByTaskId(long taskId) {
		return dao.retrieveBeginHistoricalByTaskId(taskId);
	}

	public DataResult<TaskExecutionHistorical> retrieveByTaskId(long taskId) {
		return dao.retrieveByTaskId(taskId);
	}
	
}
