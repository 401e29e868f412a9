package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.ActivitySectionsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivitySectionsMD;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the sections of the current activity task, on the sections screen of the interface in use
 * (the sections and conference screen for the LaRepublica interface), or opens a section directly
 * when it is the only visible one or the one to execute automatically.
 */
public class ActionShowSections extends LinkedAction {

	/**
	 * The sections of the activity task, all of them, hidden ones included: the ones given, or the
	 * ones doAction loads before flow runs.
	 */
	protected DataResult<Section> sectionsResult;

	private final SectionService sectionService;
	private final FeatureToggle featureToggle;
	/**
	 * Filled by saveStateForRestore and put back by undoAction.
	 */
	private List<Section> backupOfCurrentSections;
	private boolean backupOfUsingSectionListFlag;
	/**
	 * Set by the caller before the action runs; both are false unless set.
	 */
	private boolean showSectionsListWithOnlyOneRegister;
	private boolean mustExecuteAutomaticSection;

	public ActionShowSections(Activity activity) {
		this(activity, null);
	}

	/**
	 * Passing null sections makes doAction load them from the current activity task.
	 */
	public ActionShowSections(Activity activity, DataResult<Section> sectionsResult) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.sectionsResult = sectionsResult;
		this.sectionService = new SectionService(getActivity());
		this.featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
	}

	/**
	 * Overwrites the flag doAction computed: true only for a section run automatically, false for
	 * the only visible one.
	 */
	private void executeSection(Section section, boolean automaticSectionExecution) {
		TaskExecutionManager.getInstance().setUsingSectionList(automaticSectionExecution);
		getResult().setNextAction(new ActionExecuteSection(getActivity(), section));
	}

	private void showSectionsAndConference() {
		// Hands on the sections doAction set, together with both options of this action.
		ActionShowSectionsAndConference actionShowSectionsAndConference = new ActionShowSectionsAndConference(getActivity(), TaskExecutionManager.getInstance().getCurrentSections());
		actionShowSectionsAndConference.setShowSectionsListWithOnlyOneRegister(showSectionsListWithOnlyOneRegister);
		actionShowSectionsAndConference.setMustExecuteAutomaticSection(mustExecuteAutomaticSection);
		getResult().setNextAction(actionShowSectionsAndConference);
	}

	private void showSectionsScreen() {
		Intent intent;
		// The old interface and the material design one have their own sections screens and extra
		// keys; both get the current execution state.
		if (featureToggle.isOldUIVersion()) {
			intent = new Intent(getActivity(), ActivitySectionsNew.class);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState", new ExecutionStateService(getActivity()).getExecutionState());
		} else {
			intent = new Intent(getActivity(), ActivitySectionsMD.class);
			intent.putExtra(ActivitySectionsMD.ID_EXTRA_EXECUTION_STATE, new ExecutionStateService(getActivity()).getExecutionState());
		}
		// Clears any screen above an open sections screen instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

		// Section execution state is cleared before the current sections are replaced, so nothing
		// from a previous section carries over.
		taskExecutionManager.clearSectionExecution();

		// Sections given at construction are used as they are; only null makes this load them.
		if (sectionsResult == null)
			sectionsResult = sectionService.retrieveSectionsFromActivity(taskExecutionManager.getCurrentActivityTask(), taskExecutionManager);

		// On failure the message shows and the result is marked for undo, for which undoAction
		// restores the saved sections and flag.
		if (!sectionsResult.isOk()) {
			getResult().setMessage(sectionsResult.getMessage());
			getResult().setUndo(true);
			return;
		}

		// An ArrayList, because the sections and conference screen receives them in its intent.
		taskExecutionManager.setCurrentSections(new ArrayList<Section>(sectionsResult.getQueryResult()));
		// The section list counts as in use only when more than one section is visible.
		taskExecutionManager.setUsingSectionList(sectionService.getVisibleSections(taskExecutionManager.getCurrentSections()).size() > 1);

		// flow may be overridden; it always runs with the current sections already set and the
		// flag computed. For example, two visible sections out of three give true, and one visible
		// section gives false.
		flow();
	}

	/**
	 * Chooses what opens once the current sections are set.
	 */
	protected void flow() {
		// The LaRepublica interface skips every rule below, the single-section and
		// automatic-section shortcuts included, and passes both options on instead.
		if (featureToggle.isEnableLaRepublicaInterface()) {
			showSectionsAndConference();
			return;
		}

		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ActivityHistorical currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();

		// Forcing the list, or an activity historical blocking edits, always opens the screen.
		if (showSectionsListWithOnlyOneRegister || (currentActivityHistorical != null && currentActivityHistorical.isBlockActivityTaskExecutionEdit())) {
			showSectionsScreen();
			return;
		}

		List<Section> visibleSections = sectionService.getVisibleSections(taskExecutionManager.getCurrentSections());
		// A single visible section opens directly, even when an automatic section is asked for;
		// hidden sections do not count.
		if (visibleSections.size() == 1) {
			executeSection(visibleSections.get(0), false);
		} else if (mustExecuteAutomaticSection) {
			// The automatic section is sought among all current sections, hidden ones included;
			// with none found, the list opens.
			Section automaticSection = sectionService.getSectionMustExecuteAutomatically(taskExecutionManager.getCurrentSections());
			if (automaticSection == null)
				showSectionsScreen();
			else
				executeSection(automaticSection, true);
		} else {
			showSectionsScreen();
		}
	}

	public boolean getShowSectionsListWithOnlyOneRegister() {
		return showSectionsListWithOnlyOneRegister;
	}

	public void setMustExecuteAutomaticSection(boolean mustExecuteAutomaticSection) {
		this.mustExecuteAutomaticSection = mustExecuteAutomaticSection;
	}

	public void setShowSectionsListWithOnlyOneRegister(boolean showSectionsListWithOnlyOneRegister) {
		this.showSectionsListWithOnlyOneRegister = showSectionsListWithOnlyOneRegister;
	}

	@Override
	public void saveStateForRestore() {
		// Keeps the manager's sections and flag as they are now, for undoAction to put back.
		backupOfCurrentSections = TaskExecutionManager.getInstance().getCurrentSections();
		backupOfUsingSectionListFlag = TaskExecutionManager.getInstance().isUsingSectionList();
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setCurrentSections(backupOfCurrentSections);
		TaskExecutionManager.getInstance().setUsingSectionList(backupOfUsingSectionListFlag);
	}
}
