package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskExecutionHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.Date;
import java.util.List;

/**
 * Historicals stored here are the ones queued for sending. Each one carries the sync counter
 * current when it was queued.
 */
public class TaskExecutionHistoricalReadyToBeSentService extends CrudService<TaskExecutionHistorical> {

	private final TaskExecutionHistoricalReadyToBeSentDAO dao;

	
	public TaskExecutionHistoricalReadyToBeSentService(Context context) {
		super(new TaskExecutionHistoricalReadyToBeSentDAO(context));
		dao = (TaskExecutionHistoricalReadyToBeSentDAO)getDAO();
	}

	
	/**
	 * Atualiza o campo taskId dos TaskExecutionHistorical, trocando o ID atual
	 * pelo novo ID (ID da central).
	 *  
	 * @param taskIdChanges
	 */
	public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
		// The local task id is swapped for the central id in every historical entry.
		for (TaskIdChange taskIdChange : taskIdChanges) {
			dao.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
		}
	}
	
	/**
	 * Despite its name, this only stores a begin entry (type 0) in the ready-to-be-sent table.
	 */
	public TaskExecutionHistorical createExecutionBeginHistoricalToSendImediately(long taskId, boolean isSubTask) {
		TaskExecutionHistorical taskExecutionHistorical = new TaskExecutionHistorical();
		taskExecutionHistorical.setTaskId(taskId);
		taskExecutionHistorical.setBackgroundExecution(isSubTask);
		// 0 = início da execução
		taskExecutionHistorical.setHistoricalType(0);
		DateFormatter dateFormatter = new DateFormatter();
		taskExecutionHistorical.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
		taskExecutionHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
		create(taskExecutionHistorical);
		return taskExecutionHistorical;
	}
	
	/**
	 * Cria o histórico de fim de execução da tarefa.
	 * @param taskId
	 * @param activityHistoricalId
	 * @param isSubTask
	 */
	public void createExecutionEndHistorical(long taskId, long activityHistoricalId, boolean isSubTask){
		TaskExecutionHistorical taskExecutionHistorical = new TaskExecutionHistorical();
		taskExecutionHistorical.setTaskId(taskId);
		taskExecutionHistorical.setBackgroundExecution(isSubTask);
		// 1 = fim da execução
		taskExecutionHistorical.setHistoricalType(1);
		DateFormatter dateFormatter = new DateFormatter();
		taskExecutionHistorical.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
		taskExecutionHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
		taskExecutionHistorical.setActivityHistoricalId(activityHistoricalId);
		create(taskExecutionHistorical);
	}
		
	public DataResult<TaskExecutionHistorical> deleteByTaskId(long taskId){
		DataResult<TaskExecutionHistorical> dataResult = dao.deleteByTaskId(taskId);
		return dataResult;
	}
		
	public DataResult<TaskExecutionHistorical> deleteSentHistoricals(List<Long> historicalsId) {
		return dao.deleteSentHistoricals(historicalsId);
	}
	
	/**
	 * Move o TaskExecutionHistorical "Begin Execution" para a tabela de "Ready To Be Sent"
	 * @param taskExecutionHistoricalBeginExecution
	 */
	public void moveBeginHistoricalToReadyToBeSent(TaskExecutionHistorical taskExecutionHistoricalBeginExecution){
		//remove o registro da tabela TaskExecutionHistorical
		TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
		taskExecutionHistoricalService.delete(taskExecutionHistoricalBeginExecution);
		
		//seta o id para 0, para fazer a inserção com um "create" na tabela TaskExecutionHistoricalReadyToBeSent
		taskExecutionHistoricalBeginExecution.setId(0);
		taskExecutionHistoricalBeginExecution.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
		create(taskExecutionHistoricalBeginExecution);
	}
	
}
