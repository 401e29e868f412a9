/*
 * Loads the sections of the historical's activity, picks a task description, and packs both with
 * the historical's ids and mode flags into an intent for the sections and conference screen, which
 * the action result then carries. A failed section query ends the action with the query's message
 * and no intent. No shared state is touched, so saving for restore and undoing are empty.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;

import java.util.ArrayList;

/**
 * Tap on a completed historical: the sections and conference screen opens in read-only mode with
 * the data collected in that execution of the activity.
 */
public class ActionShowActivityHistoricalOnReadOnlyMode extends LinkedAction {

	private final ActivityHistorical activityHistorical;

	public ActionShowActivityHistoricalOnReadOnlyMode(Activity activity, ActivityHistorical activityHistorical) {
		super(activity, true);
		this.activityHistorical = activityHistorical;
	}

	@Override
	public void doAction() {
		// The sections are looked up by the historical's activity id, not taken from the task
		// execution manager's current activity task.
		DataResult<Section> sectionsResult = new SectionService(getActivity()).retrieveSectionsFromActivityId(activityHistorical.getActivityId());

		// On failure the result holds only the query's message, since the return comes before any
		// intent is set.
		if (!sectionsResult.isOk()) {
			getResult().setMessage(sectionsResult.getMessage());
			return;
		}

		// The task may have left the device after the execution; the location is then what
		// describes it.
		Task task = new TaskService(getActivity()).retrieveById(activityHistorical.getTaskId());
		String taskDescription = task != null ? task.getDescription() : activityHistorical.getLocationDescription();

		Intent i = new Intent(getActivity(), ActivitySectionsAndConference.class);
		i.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_TASK_DESCRIPTION", activityHistorical.getActivityTaskDescription());
		i.putExtra("ActivitySectionsAndConference.EXTRA_IS_CONSULTATION_ACTIVITY_TASK", false);
		i.putExtra("ActivitySectionsAndConference.EXTRA_HAS_COLLECTED_DATA", true);
		// The query result is copied into an ArrayList so it goes in through the Serializable
		// overload of putExtra.
		i.putExtra("ActivitySectionsAndConference.EXTRA_CURRENT_SECTIONS", new ArrayList<Section>(sectionsResult.getQueryResult()));
		i.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_HISTORICAL_ID", activityHistorical.getId());
		i.putExtra("ActivitySectionsAndConference.EXTRA_TASK_DESCRIPTION", taskDescription);
		i.putExtra("ActivitySectionsAndConference.EXTRA_TASK_ID", activityHistorical.getTaskId());
		// Read-only with sharing off and the consultation flag false; the collected-data flag is
		// true because a completed historical already holds answers.
		i.putExtra("ActivitySectionsAndConference.EXTRA_READ_ONLY_MODE", true);
		i.putExtra("ActivitySectionsAndConference.EXTRA_ALLOWS_SHARE_DATA", false);
		getResult().setIntent(i);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
