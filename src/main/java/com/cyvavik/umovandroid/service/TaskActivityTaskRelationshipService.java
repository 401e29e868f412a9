package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskActivityTaskRelationshipDAO;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Links between tasks and their activities, with the executed and finalized state of each
 * activity on its task.
 */
public class TaskActivityTaskRelationshipService extends CrudService<TaskActivityTaskRelationship> {

	private final TaskActivityTaskRelationshipDAO dao;

	public TaskActivityTaskRelationshipService(Context context) {
		super(new TaskActivityTaskRelationshipDAO(context));
		// Cast once so the relationship queries need no cast at each call; it holds because the
		// constructor passes this DAO.
		this.dao = (TaskActivityTaskRelationshipDAO) getDAO();
	}

	/**
	 * Moves the links of each task whose id the server changed to the new id.
	 */
	public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
		// Changes are applied in list order: the changes 1→2 then 2→3 leave the links of task 1
		// under task 3.
		for (TaskIdChange taskIdChange : taskIdChanges) {
			dao.changeTaskId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
		}
	}

	public DataResult<TaskActivityTaskRelationship> deleteByTaskId(long taskId) {
		// A set, so each id is deleted once even if the query repeats it.
		Set<Long> ids = new HashSet<Long>();
		for (TaskActivityTaskRelationship relationship : dao.retrieveByTaskId(taskId).getQueryResult()) {
			ids.add(relationship.getId());
		}
		// With no links nothing is deleted, and a success result with no data is returned, so
		// delete never gets an empty set.
		if (ids.isEmpty()) {
			return new DataResult<TaskActivityTaskRelationship>(true, "", null);
		}
		return dao.delete(ids);
	}

	public int getExecutedActivitiesCountOnTask(long taskId) {
		return dao.getExecutedActivitiesCountOnTask(taskId);
	}

	public int getNotFinalizedActivitiesCountOnTask(Task task) {
		return dao.getNotFinalizedActivitiesCountOnTask(task.getId());
	}

	/**
	 * True while the activity is linked to the task and not finalized on it.
	 */
	public boolean isActivityAvailableToExecuteOnTask(ActivityTask activityTask, Task task) {
		// The false argument limits the check to links not finalized, so a finalized activity
		// reads as unavailable.
		return dao.isThereSomeRelationship(activityTask.getId(), task.getId(), false);
	}

	public boolean isActivityExecutedOnTask(ActivityTask activityTask, Task task) {
		// Several links may exist for the same task and activity; one executed link is enough.
		for (TaskActivityTaskRelationship relationship : dao.retrieveByTaskIdAndActivityId(task.getId(), activityTask.getId()).getQueryResult()) {
			if (relationship.isExecuted()) {
				return true;
			}
		}
		return false;
	}

	public boolean isThereSomeNotFinalizedActivityOnTask(Task task) {
		return dao.isThereSomeNotFinalizedActivityOnTask(task.getId());
	}

	public DataResult<TaskActivityTaskRelationship> retrieveByTaskId(long taskId) {
		return dao.retrieveByTaskId(taskId);
	}

	public List<Long> retrieveExecutedActivitiesIdsRelatedToTask(Task task) {
		return toActivityTaskIds(dao.retrieveExecutedByTaskId(task.getId()));
	}

	public List<Long> retrieveNonFinalizedActivitiesIdsRelatedToTask(Task task) {
		return toActivityTaskIds(dao.retrieveNonFinalizedByTaskId(task.getId()));
	}

	/**
	 * Keeps query order and duplicates, so an activity linked twice appears twice.
	 */
	private List<Long> toActivityTaskIds(DataResult<TaskActivityTaskRelationship> dataResult) {
		List<Long> ids = new ArrayList<Long>();
		for (TaskActivityTaskRelationship relationship : dataResult.getQueryResult()) {
			ids.add(relationship.getActivityTaskId());
		}
		return ids;
	}

	/**
	 * Executed links of other tasks, whose activity is not kept on the mobile.
	 */
	public List<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTask(Task task) {
		return dao.retrieveSomeExecutedActivityOnAnotherTask(task.getId()).getQueryResult();
	}

	/**
	 * As retrieveSomeExecutedActivityOnAnotherTask, only for activities of the task's activity type.
	 */
	public List<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTaskByActivityType(Task task) {
		return dao.retrieveSomeExecutedActivityOnAnotherTaskByActivityType(task.getId(), task.getActivityTypeId()).getQueryResult();
	}

	/**
	 * Marks each task that has at least one executed activity. The links may be given already
	 * loaded; with null they are read here.
	 */
	public void setSomeActivityTaskAsExecutedOnTask(List<Task> tasks, List<TaskActivityTaskRelationship> relationships) {
		// Only null triggers the read; an empty list is used as given, so every task is marked
		// false.
		if (relationships == null) {
			relationships = retrieveAll().getQueryResult();
		}

		// Collecting task ids first gives one pass over each list instead of a scan of the links
		// per task.
		Set<Long> tasksWithExecutedActivity = new HashSet<Long>();
		for (TaskActivityTaskRelationship relationship : relationships) {
			if (relationship.isExecuted()) {
				tasksWithExecutedActivity.add(relationship.getTaskId());
			}
		}

		for (Task task : tasks) {
			// Sets false as well, so a mark left by an earlier call is cleared.
			task.setHasSomeActivityTaskExecuted(tasksWithExecutedActivity.contains(task.getId()));
		}
	}

	/**
	 * True when an activity was executed on the task, leaving out those kept on the mobile.
	 */
	public boolean taskHasSomeExecution(long taskId) {
		return dao.taskHasSomeExecution(taskId);
	}

	/**
	 * The recreated task gets the links of the original one, with no activity executed or
	 * finalized yet.
	 */
	public void transferRelationshipsToRecreatedTask(Task taskBeforeExecution, Task recreatedTask) {
		// Every link of the original task moves, leaving the original task with none, and both
		// flags reset to false.
		dao.updateTaskIdAndFlagsByTaskId(taskBeforeExecution.getId(), recreatedTask.getId(), false, false);
	}

	public DataResult<TaskActivityTaskRelationship> updateToExecuted(long taskId, long activityId, boolean activityTaskKeepOnMobile) {
		return dao.updateToExecuted(taskId, activityId, activityTaskKeepOnMobile);
	}

	public DataResult<TaskActivityTaskRelationship> updateToExecutedAndFinalized(long taskId, long activityId, boolean activityTaskKeepOnMobile) {
		return dao.updateToExecutedAndFinalized(taskId, activityId, activityTaskKeepOnMobile);
	}
}
