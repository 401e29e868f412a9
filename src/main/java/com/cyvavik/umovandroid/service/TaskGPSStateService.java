/*
 * Tracks, for each task whose execution radius is tied to a GPS-driven template activity, whether
 * the user is inside that radius, and decides which enter or leave alerts are still pending.
 * refreshState is the main path: it loads the tasks, reuses or creates a state for each,
 * recomputes distance and radius flags, stamps the time, attaches the task's matching
 * non-finalized activities, sorts, and replaces every stored state. The two alert queries read
 * those stored states back and keep only the ones not yet dismissed and not older than fifteen
 * minutes, while the mark methods persist a dismissal. refreshState, both alert queries and
 * setCurrentStates lock on the class object, so they never interleave with each other.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskGPSStateDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskGPSState;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskGPSStateService extends CrudService<TaskGPSState> {

	public TaskGPSStateService(Context context) {
		// Persistence for the inherited CRUD calls goes through a TaskGPSStateDAO, which
		// retrieveByTaskId later casts back to reach its task-id query.
		super(new TaskGPSStateDAO(context));
	}
	
	/**
	 * Keeps the template activities whose id is in idsToSearch, in templateActivities order; an
	 * empty id list gives an empty result.
	 */
	private List<ActivityTask> filterByIds(List<ActivityTask> templateActivities, List<Long> idsToSearch) {
	
		List<ActivityTask> result = new ArrayList<ActivityTask>();
		
		for (ActivityTask activity : templateActivities) {
			if (idsToSearch.contains(activity.getId())) {
				result.add(activity);
			}
		}
		
		return result;
		
	}

	/**
	 * Called after sorting, so the stored ordination of each state is its position in the sorted
	 * list, starting at 0.
	 */
	private void updateOrdinationPropertyByListIndex(List<TaskGPSState> states) {
		for (int x = 0; x < states.size(); x++ ) {
			TaskGPSState state = states.get(x);
			state.setOrdination(x);
		}
	}
	
	/**
	 * The first state seen for each location id wins, so input order decides which task represents
	 * a location; for locations 5, 5, 7 the first and third states are kept.
	 */
	public List<TaskGPSState> filterByRemovingTasksFromSameLocation(List<TaskGPSState> taskGPSStateList) {
	
		List<TaskGPSState> result = new ArrayList<TaskGPSState>();
		Set<Long> ids = new HashSet<Long>();
		
		for (TaskGPSState state : taskGPSStateList) {
		
			if (!ids.contains(state.getTask().getLocationId())) {
	
				result.add(state);
				ids.add(state.getTask().getLocationId());
				
			}
		}
		
		return result;
		
	}

	public List<TaskGPSState> filterByRemovingTasksOutsideExecutionRadius(List<TaskGPSState> taskGPSStateList) {
		
		List<TaskGPSState> result = new ArrayList<TaskGPSState>();
		
		for (TaskGPSState state : taskGPSStateList) {
			if (state.isInsideExecutionRadius()) {
				result.add(state);
			}
		}
		
		return result;
		
	}
	
	/**
	 * Linear search that compares task ids with == and returns the first match, or null when no
	 * state belongs to the task.
	 */
	public TaskGPSState filterByTask(List<TaskGPSState> states, Task task) {
		
		for (TaskGPSState state : states) {
			if (state.getTaskId() == task.getId()) {
				return state;
			}
		}
		
		return null;
		
	}
	
	public List<TaskGPSState> getTasksInsideRadiusWithPendingAlertToShow() {

		synchronized(TaskGPSStateService.class) { 
		
			// These are the states persisted by the last setCurrentStates, normally from
			// refreshState.
			List<TaskGPSState> allCurrentStates = retrieveAll().getQueryResult();
			List<TaskGPSState> tasksInsideRadiusViaRadiusEnterWithAlertTemplateActivitiesAlerts = new ArrayList<TaskGPSState>();
			ActivityTaskService activityTaskService = (ActivityTaskService) getServiceProvider().getService(ActivityTaskService.class);
			TaskService taskService = getServiceProvider().getService(TaskService.class);
			List<ActivityTask> radiusEnterWithAlertActivityList = activityTaskService.retrieveTemplateActivities(ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT);
		
			for (Task task : taskService.retrieveTasksWithExecutionRadiusRelatedToSomeActivity(radiusEnterWithAlertActivityList).getQueryResult()) {
			
				TaskGPSState taskGPSState = filterByTask(allCurrentStates, task);
			
				if (taskGPSState != null && taskGPSState.isInsideExecutionRadius()) {
				
					// Pending means not dismissed since entering and stamped no more than fifteen
					// minutes ago.
					if (!taskGPSState.wasAlertShownAndDismissedSinceEnteredRadius() && !isTaskGPSStateOldEnoughToIgnoreAlert(taskGPSState)) {
			
						// The comparator reads getTask().getPriority(), so each kept state gets
						// its task set before sorting.
						taskGPSState.setTask(task);
						// Narrows the attached activities to enter-with-alert templates only; this
						// changes the returned object and is not written back here.
						updateStateActivities(taskGPSState, task, radiusEnterWithAlertActivityList);
			
						tasksInsideRadiusViaRadiusEnterWithAlertTemplateActivitiesAlerts.add(taskGPSState);
		
					}

				}
			
			}
		
			sortByTaskPriorityAndInsideRadiusAndDistance(tasksInsideRadiusViaRadiusEnterWithAlertTemplateActivitiesAlerts);
		
			return tasksInsideRadiusViaRadiusEnterWithAlertTemplateActivitiesAlerts;

		}
		
	}
	
	public List<TaskGPSState> getTasksOutsideRadiusWithPendingAlertToShow() {

		synchronized(TaskGPSStateService.class) { 
		
			List<TaskGPSState> allCurrentStates = retrieveAll().getQueryResult();
			List<TaskGPSState> tasksOutsideRadiusViaRadiusLeaveWithAlertTemplateActivitiesAlerts = new ArrayList<TaskGPSState>();
			ActivityTaskService activityTaskService = (ActivityTaskService) getServiceProvider().getService(ActivityTaskService.class);
			TaskService taskService = getServiceProvider().getService(TaskService.class);
			List<ActivityTask> radiusLeaveWithAlertActivityList = activityTaskService.retrieveTemplateActivities(ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE_WITH_ALERT);
		
			for (Task task : taskService.retrieveTasksWithExecutionRadiusRelatedToSomeActivity(radiusLeaveWithAlertActivityList).getQueryResult()) {
			
				TaskGPSState taskGPSState = filterByTask(allCurrentStates, task);
			
				// Requiring at least one earlier entry keeps a task the user has never reached
				// from raising a leave alert.
				if (taskGPSState != null && !taskGPSState.isInsideExecutionRadius() && taskGPSState.wasInsideExecutionRadiusAtLeastOnce()) {
				
					if (!taskGPSState.wasAlertShownAndDismissedSinceLeftRadius() && !isTaskGPSStateOldEnoughToIgnoreAlert(taskGPSState)) {
			
						taskGPSState.setTask(task);
						updateStateActivities(taskGPSState, task, radiusLeaveWithAlertActivityList);
			
						tasksOutsideRadiusViaRadiusLeaveWithAlertTemplateActivitiesAlerts.add(taskGPSState);
		
					}

				}
			
			}
		
			sortByTaskPriorityAndInsideRadiusAndDistance(tasksOutsideRadiusViaRadiusLeaveWithAlertTemplateActivitiesAlerts);
		
			return tasksOutsideRadiusViaRadiusLeaveWithAlertTemplateActivitiesAlerts;

		}
		
	}
	
	/**
	 * True only when more than 900000 ms have passed since the stored stamp: stamped 10:00 and
	 * checked at 10:16 gives 960000, so true, while exactly 15 minutes gives false. A stamp that
	 * doesn't parse to a date yields false, which keeps the alert.
	 */
	public boolean isTaskGPSStateOldEnoughToIgnoreAlert(TaskGPSState taskGPSState) {

		Date currentDateAndTime = new Date();
		
		DateFormatter df = new DateFormatter();
		Date taskGPSStateDateAndTime = df.convertStringInternalFormatToDateAndTime(taskGPSState.getDateAndTime());
		
		long fifteenMinutesInMillis = (1000 * 60 * 15);
		
		if (taskGPSStateDateAndTime != null) {
			return (currentDateAndTime.getTime() - taskGPSStateDateAndTime.getTime() > fifteenMinutesInMillis);
		}
		else return false;
		
	}
	
	/**
	 * Reads the persisted state rather than recomputing the distance, so the answer is as fresh as
	 * the last refresh.
	 */
	public boolean isTaskInsideRadius(Task task) {
		
		TaskGPSState localTaskGPSState = retrieveByTaskId(task.getId());
		return (localTaskGPSState != null && localTaskGPSState.isInsideExecutionRadius());
		
	}
	
	/**
	 * The flag is only stored while still inside; updateStateRadiusData clears it on leaving
	 * anyway, so the next entry alerts again.
	 */
	public void markTaskAsAlertShownSinceEnteredRadius(long taskId) {
		
		TaskGPSState taskGPSState = retrieveByTaskId(taskId);
	
		if (taskGPSState != null) {
			
			if (taskGPSState.isInsideExecutionRadius()) {
				taskGPSState.setAlertShownAndDismissedSinceEnteredRadius(true);
				update(taskGPSState);
			}
			
		}

	}
	
	/**
	 * Mirror of the entered case; the flag is cleared by updateStateRadiusData when the user is
	 * back inside.
	 */
	public void markTaskAsAlertShownSinceLeftRadius(long taskId) {

		TaskGPSState taskGPSState = retrieveByTaskId(taskId);
	
		if (taskGPSState != null) {
	
			if (!taskGPSState.isInsideExecutionRadius()) {
				taskGPSState.setAlertShownAndDismissedSinceLeftRadius(true);
				update(taskGPSState);
			}
		
		}

	}

	public List<TaskGPSState> refreshState(double userLatitude, double userLongitude) {

		synchronized(TaskGPSStateService.class) { 
		
			ActivityTaskService activityTaskService = (ActivityTaskService) getServiceProvider().getService(ActivityTaskService.class);
			TaskService taskService = getServiceProvider().getService(TaskService.class);
			
			// All four radius-related activity types are loaded, so tasks tied only to silent
			// enter or leave activities are tracked as well.
			List<ActivityTask> templateActivities = activityTaskService.retrieveTemplateActivities(ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER, ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE, ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT, ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE_WITH_ALERT);
			List<Task> allTasksWithExecutionRadiusFenceRelatedToSomeActivity = taskService.retrieveTasksWithExecutionRadiusRelatedToSomeActivity(templateActivities).getQueryResult();
	
			List<TaskGPSState> allCurrentStates = retrieveAll().getQueryResult();
			List<TaskGPSState> newStates = new ArrayList<TaskGPSState>();
		
			for (Task task : allTasksWithExecutionRadiusFenceRelatedToSomeActivity) {
	
				TaskGPSState taskGPSState = filterByTask(allCurrentStates, task);
				// A task without a stored state gets a fresh one, whose initial inside flag
				// decides whether the first refresh counts as an entry.
				if (taskGPSState == null) {
					taskGPSState = new TaskGPSState();
				}
	
				taskGPSState.setTask(task);
				// Must run before the state is stored, since it compares against the previous
				// inside flag to detect transitions.
				updateStateRadiusData(taskGPSState, task, userLatitude, userLongitude);
			
				DateFormatter df = new DateFormatter();
				// Each refresh restamps the state, so the fifteen-minute check measures time since
				// the last refresh, not since entering.
				taskGPSState.setDateAndTime(df.convertDateAndTimeToStringInternalFormat(new Date()));
			
				updateStateActivities(taskGPSState, task, templateActivities);
			
				newStates.add(taskGPSState);
	
			}	
			
			sortByTaskPriorityAndInsideRadiusAndDistance(newStates);
			// Because this deletes everything first, states for tasks no longer in the list are
			// dropped.
			setCurrentStates(newStates);

			return newStates;

		}
		
	}
		
	public TaskGPSState retrieveByTaskId(long taskId) {
	
		TaskGPSStateDAO stateDAO = (TaskGPSStateDAO) getDAO();
		return stateDAO.retrieveByTaskId(taskId).getFirstElementFromQueryResult();
	
	}
	
	public void setCurrentStates(List<TaskGPSState> states) {

		// Java monitors are reentrant, so refreshState can call this while already holding the
		// same class lock.
		synchronized(TaskGPSStateService.class) { 

			deleteAll();

			for (TaskGPSState taskGPSState : states) {
				create(taskGPSState);
			}	

		}
		
	}
	
	/**
	 * Lower priority values sort first; at equal priority, inside states precede outside ones and
	 * inside states order by ascending distance. Example: same priority, A inside at 40 m, B
	 * inside at 10 m, C outside gives B, A, C.
	 */
	public void sortByTaskPriorityAndInsideRadiusAndDistance(List<TaskGPSState> states) {
		
        Comparator<TaskGPSState> comparator = new Comparator<TaskGPSState>() {
        	
            @Override
            public int compare(TaskGPSState state1, TaskGPSState state2) {

            	if (state1.getTask().getPriority() == state2.getTask().getPriority()) {
            		
            		if (state1.isInsideExecutionRadius() || state2.isInsideExecutionRadius()) {
            			
            			if (!state1.isInsideExecutionRadius() && state2.isInsideExecutionRadius()) {
            				return 1;
            			}
            			else if (state1.isInsideExecutionRadius() && !state2.isInsideExecutionRadius()) {
            				return -1;
            			}
            			else {
            				
                    		double distance1 = state1.getLastCalculatedDistanceToUser();
                    		double distance2 = state2.getLastCalculatedDistanceToUser();
                    		
                    		if (distance1 == distance2) {
                    			return 0;
                    		}
                    		else if (distance1 < distance2) {
                    			return -1;
                    		}
                    		else {
                    			return 1;
                    		}
                    		
            			}
            			
            		}
            		else {
            			// Two outside states at equal priority compare as equal, and
            			// Collections.sort is stable, so they keep their input order.
            			return 0;
            		}

            	}
            	else if (state1.getTask().getPriority() < state2.getTask().getPriority()) {
            		return -1;
            	}
            	else {
            		return 1;
            	}

            }
            
        };
        
        Collections.sort(states, comparator);
        updateOrdinationPropertyByListIndex(states);		
		
	}
	
	public void updateStateActivities(TaskGPSState state, Task task, List<ActivityTask> templateActivities) {
		
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = (TaskActivityTaskRelationshipService) getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
		// Only activities not yet finalized for this task are candidates, so finished activities
		// drop out of the state.
		List<Long> idsOfActivitiesFromTaskToSearch = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

		List<ActivityTask> activitiesThatExecuteByGPS = filterByIds(templateActivities, idsOfActivitiesFromTaskToSearch);
		state.setActivitiesThatExecuteByGPS(activitiesThatExecuteByGPS);
		
	}
	
	public void updateStateRadiusData(TaskGPSState taskGPSState, Task task, double userLatitude, double userLongitude) {

		TaskService taskService = getServiceProvider().getService(TaskService.class);

		Double distance = taskService.getTaskDistanceToCoordinatesInMeters(task, userLatitude, userLongitude);
		
		// The radius check also receives the previous inside flag; a null distance always falls
		// into the outside branch.
		if (distance != null && taskService.isTaskInsideExecutionRadius(task, distance, taskGPSState.isInsideExecutionRadius())) {
		
			// enteredRadiusNow is true only on an outside-to-inside transition in this refresh.
			taskGPSState.setEnteredRadiusNow(!taskGPSState.isInsideExecutionRadius());
			taskGPSState.setLeftRadiusNow(false);
		
			taskGPSState.setInsideExecutionRadius(true);
			taskGPSState.setInsideExecutionRadiusAtLeastOnce(true);
			// Clearing the leave dismissal lets the next exit raise a fresh leave alert.
			taskGPSState.setAlertShownAndDismissedSinceLeftRadius(false);
			
		}
		else {
		
			taskGPSState.setEnteredRadiusNow(false);
			// leftRadiusNow is true only when the previous refresh had the user inside.
			taskGPSState.setLeftRadiusNow(taskGPSState.isInsideExecutionRadius());
		
			taskGPSState.setInsideExecutionRadius(false);
			taskGPSState.setAlertShownAndDismissedSinceEnteredRadius(false);
		
		}
	
		// Without a computed distance the last known distance is kept, so sorting still has a
		// value to compare.
		if (distance != null) {
			taskGPSState.setLastCalculatedDistanceToUser(distance);
		}
		
	}
	
}
