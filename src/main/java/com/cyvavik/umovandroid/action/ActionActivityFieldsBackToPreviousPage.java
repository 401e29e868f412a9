package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.MediaHistoricalService;

import java.util.List;

/**
 * Previous page command of the fields screen: the page is left unsaved, so media files captured
 * on it without a saved answer are deleted, and the page before it is shown (pages without
 * visible fields are skipped on the way back).
 */
public class ActionActivityFieldsBackToPreviousPage extends LinkedAction {

	private final int currentFieldsPage;
	private List<TTComponent> mediaComponents;
	private boolean mustBackToSectionsAndConference;

	public ActionActivityFieldsBackToPreviousPage(Activity activity, int currentFieldsPage) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));
		this.currentFieldsPage = currentFieldsPage;
	}

	@Override
	public void doAction() {
		// Runs before the page change, while mediaComponents still holds this page's fields. The
		// list must be set through setMediaComponents first, because the service gets whatever is
		// set, including null.
		new MediaHistoricalService(this.getActivity()).deleteMediaFileWithoutFieldHistorical(this.mediaComponents, TaskExecutionManager.getInstance());

		// The page index minus one, for example page 2 goes to page 1. MODE_GOING_BACK tells
		// ActionShowFields which way it is moving when it skips pages.
		ActionShowFields actionShowFields = new ActionShowFields(this.getActivity(), this.currentFieldsPage - 1, ActionShowFields.MODE_GOING_BACK, true,
				TaskExecutionManager.getInstance().getCurrentSection());
		// The flag is only passed on to the next action; this class does not read it.
		actionShowFields.setMustBackToSectionsAndConference(this.mustBackToSectionsAndConference);
		this.getResult().setNextAction(actionShowFields);
	}

	public void setMediaComponents(List<TTComponent> mediaComponents) {
		this.mediaComponents = mediaComponents;
	}

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
