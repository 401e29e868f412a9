package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.WorkingJourneyReadyToBeSentDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.model.WorkingJourney;

import java.util.List;

/**
 * Working journeys of finalized tasks waiting to be sent (WORKINGJOURNEYREADYTOBESENT).
 */
public class WorkingJourneyReadyToBeSentService extends CrudService<WorkingJourney> {

	private final WorkingJourneyReadyToBeSentDAO dao;

	public WorkingJourneyReadyToBeSentService(Context context) {
		super(new WorkingJourneyReadyToBeSentDAO(context));
		// The DAO is also kept with its own type for updateTaskId.
		this.dao = (WorkingJourneyReadyToBeSentDAO) getDAO();
	}

	/**
	 * Queues the journeys for sending; true only when every one was stored.
	 */
	public boolean moveWorkingJourneysToReadyToBeSent(List<WorkingJourney> workingJourneys) {
		boolean allMoved = true;
		for (WorkingJourney workingJourney : workingJourneys) {
			DataResult<WorkingJourney> dataResult = create(workingJourney);
			// A failure does not stop the remaining journeys; the result is false if any one
			// failed, and true for an empty list.
			allMoved &= dataResult.isOk();
		}
		return allMoved;
	}

	/**
	 * Moves the journeys of each task whose id the server changed to the new id.
	 */
	public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
		// The changes are applied one by one, in list order.
		for (TaskIdChange taskIdChange : taskIdChanges) {
			dao.updateTaskId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
		}
	}
}
