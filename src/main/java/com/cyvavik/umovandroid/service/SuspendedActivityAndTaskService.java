/*
 * Records which activity of which task was suspended, and the section, item group and item where
 * it stopped, on top of CrudService. addActivityAsSuspended writes an entry from the current
 * execution state. removeActivityAsSuspended and removeIncompletedSectionItemGroupAndItem build an
 * entry carrying only the activity and task ids and then delete it or zero its position.
 * checkSuspendedActivityIntegrity prunes entries whose activity or task is gone, inactive or no
 * longer related.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SuspendedActivityAndTaskDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.Task;

import java.util.List;
import java.util.Set;

public class SuspendedActivityAndTaskService extends CrudService<SuspendedActivityAndTask>{

	/**
	 * Typed view of the base class's DAO, kept so that table-specific queries such as
	 * retrieveActivitiesIdsByTask can be reached.
	 */
	private final SuspendedActivityAndTaskDAO dao;
	
	public SuspendedActivityAndTaskService(Context context) {
		super(new SuspendedActivityAndTaskDAO(context));
		dao = (SuspendedActivityAndTaskDAO)getDAO();
	}
	
	/**
	 * Cria o SuspendedActivityAndTask com os valores passados como paremetro
	 * @param activityId
	 * @param taskId
	 * @param incompletedSectionId
	 * @param incompletedItemGroupId
	 * @param incompletedItemId
	 * @return SuspendedActivityAndTask
	 */
	public SuspendedActivityAndTask getSuspendedActivityAndTask(long activityId, long taskId, long incompletedSectionId, long incompletedItemGroupId, long incompletedItemId){
		// Only builds an object in memory and saves nothing. For example, (5, 9, 0, 0, 0) gives
		// the entry that the remove methods pass to delete or update.
		SuspendedActivityAndTask suspendedActivityAndTask = new SuspendedActivityAndTask();
		suspendedActivityAndTask.setActivityId(activityId);
		suspendedActivityAndTask.setTaskId(taskId);
		suspendedActivityAndTask.setIncompletedSectionId(incompletedSectionId);
		suspendedActivityAndTask.setIncompletedItemGroupId(incompletedItemGroupId);
		suspendedActivityAndTask.setIncompletedItemId(incompletedItemId);
		return suspendedActivityAndTask;
	}
    
    /**
     * Registra a atividade como suspensa, guardando a seção, o subgrupo e o item incompletos.
     * Atividades de consulta são ignoradas.
     * @param activityTask
     * @param task
     */
    public void addActivityAsSuspended(ActivityTask activityTask, Task task) {
    	// Consultation activities are never recorded as suspended.
    	if (activityTask.isConsultation()!=true){
	    	ExecutionStateService executionStateService = new ExecutionStateService(getContext());
	    	ExecutionState executionState = executionStateService.getExecutionState();
	    	SuspendedActivityAndTask suspendedActivityAndTask = getSuspendedActivityAndTask(
	    			activityTask.getId(), 
	    			task.getId(), 
	    			executionState.getIncompleteItemSectionId(), 
	    			executionState.getIncompleteItemSubgroupId(), 
	    			executionState.getIncompleteItemId());
	    	
	    	// The incomplete position is copied into the entry before the execution state is
	    	// cleared on the next line. Clearing it first would save zeros instead of the point
	    	// where the activity stopped.
	    	createOrUpdate(suspendedActivityAndTask);
	    	executionStateService.clearIncompleteActivityInformation();
	    	TaskExecutionManager.getInstance().clearActivityTaskExecution();
    	}
	   
    }
    
    /**
     * Remove o registro do respectivo SuspendedActivityAndTask.
     * @param activityTask
     * @param task
     */
    public void removeActivityAsSuspended(ActivityTask activityTask, Task task) {
	   // The entry carries only the two ids, with zeros for the position.
	   SuspendedActivityAndTask suspendedActivityAndTask = getSuspendedActivityAndTask(activityTask.getId(), task.getId(), 0, 0, 0);
	   delete(suspendedActivityAndTask);
    }
    

    
    /**
     * Clears the incomplete section, item group and item of the suspended activity,
     * keeping the activityId and taskId in the database.
     * @param activityId
     * @param taskId
     */
    public void removeIncompletedSectionItemGroupAndItem(long activityId, long taskId) {
    	SuspendedActivityAndTask suspendedActivityAndTask = getSuspendedActivityAndTask(activityId, taskId, 0, 0, 0);
       	// Writes zeros for the section, item group and item while keeping the same activity and
       	// task ids.
       	update(suspendedActivityAndTask);
    }
    
    /**
     * Each stored entry is deleted when its activity is missing or not activated, when its task is
     * missing, or when the activity is not among the task's non-finalized activities. For example,
     * an entry for activity 5 and task 9 is deleted if task 9's non-finalized activity ids are [3,
     * 4].
     */
    public void checkSuspendedActivityIntegrity(){
    	List<SuspendedActivityAndTask> suspendedActivitiesAndTasks = this.retrieveAll().getQueryResult();
    	TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
    	if (!suspendedActivitiesAndTasks.isEmpty()){
	    	CrudService<ActivityTask> activityTaskService = new ActivityTaskService(getContext());
	    	CrudService<Task> taskService = new TaskService(getContext());
	    	
	    	for (SuspendedActivityAndTask suspendedActivityAndTask : suspendedActivitiesAndTasks) {
	    		ActivityTask activityTaskFilter = new ActivityTask();
	    		activityTaskFilter.setId(suspendedActivityAndTask.getActivityId());
	    		
	    		Task taskFilter = new Task();
	    		taskFilter.setId(suspendedActivityAndTask.getTaskId());
	    		
	    		ActivityTask activityTask = null;
	    		// Only the first match of each id lookup is used.
	    		List<ActivityTask> activityTasks = activityTaskService.retrieve(activityTaskFilter).getQueryResult();
	    		if (!activityTasks.isEmpty()){
	    			activityTask = activityTasks.get(0);
	    		}
	    		
	    		List<Long> activitiesIdsRelatedToTask = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(taskFilter);
	    		
	    		Task task = null;
	    		List<Task> tasks = taskService.retrieve(taskFilter).getQueryResult();
	    		if (!tasks.isEmpty()){
	    			task = tasks.get(0);
	    		}
	    		
	    		// activityTask is tested for null before its id is read in the contains check, so
	    		// a missing activity short-circuits to deletion.
	    		if ( (activityTask==null)||(!activityTask.isActivated()) ||
	    				(task==null) || (!activitiesIdsRelatedToTask.contains(activityTask.getId())) ){
	    			delete(suspendedActivityAndTask);
	    		}
			}
    	}
    }
    
    /**
     * Retorna todos os activityTaskId que possuem atividades relacionadas a task
     * e que foram suspensas.
     * @param task
     * @return Set<Long>
     */
    public Set<Long> retrieveActivitiesTaskIdsByTask(Task task){
    	// Delegates to the DAO. It returns the ids of the suspended activities that belong to the
    	// given task.
    	return dao.retrieveActivitiesIdsByTask(task);
    }
    
    
}
