/*
 * Decides what a back press on the fields screen leads to, and queues the matching follow-up
 * action on the result rather than doing the navigation itself. Off the first page it steps back
 * one page. On the first page it branches on three things: whether the section was opened through
 * a section-type field, whether the user changed values, and whether item or section lists are in
 * use. Its state comes from the singleton TaskExecutionManager and FieldsPagesManager. The media
 * components and return flag set through the setters are forwarded to some follow-up actions, so
 * the setters must run before doAction.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.List;

public class ActionActivityFieldsBackMD extends LinkedAction {

	private ExecutionStateService executionStateService;

	private SectionService sectionService;

	private int currentPage;
	private boolean isFirstPage;
	private boolean isConsultationSection;
	private boolean isConsultationActivity;
	
	/**
	 * Stays null unless setMediaComponents is called, and is then handed as-is to the cancel-item
	 * and previous-page actions.
	 */
	private List<TTComponent> mediaComponents;

	/**
	 * Defaults to false and is forwarded only to the two actions built as
	 * ActionActivityFieldsBackAndCancelItem.
	 */
	private boolean mustBackToSectionsAndConference;

	/**
	 * Both constraints are registered here so they are in place before doAction can run; the
	 * services are bound to the host activity.
	 */
	public ActionActivityFieldsBackMD(Activity activity, boolean isFirstPage, boolean isConsultaionSection,boolean isConsultationActivity, int currentPage) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));
		this.isFirstPage = isFirstPage;
		this.isConsultationSection = isConsultaionSection;
		this.isConsultationActivity = isConsultationActivity;
		this.currentPage = currentPage;
		this.executionStateService = new ExecutionStateService(this.getActivity());
		this.sectionService = new SectionService(this.getActivity());
	}

	@Override
	public void doAction() {
		// Only the first page needs a real decision; any later page just goes back one page.
		if (this.isFirstPage) {
			if (TaskExecutionManager.getInstance().currentSectionOpennedBySectionFieldType()) {
				if (FieldsPagesManager.getInstance().getValueChanged().isValueChangedByUser()) {
					// A changed mandatory item ends with a message and no next action, so the user
					// stays where they are.
					if (TaskExecutionManager.getInstance().getCurrentItem().isMandatory()) {
						this.getResult().setMessage(this.getActivity().getResources().getString(R.string.itemCantBeCancelled));
					} else {
						this.cancelItemGoToOtherSection();
					}
				} else {
					// With no user change, incomplete section, subgroup and item information is
					// cleared and the section status is recomputed before navigating, so the
					// section is left with a status that matches what was done.
					this.executionStateService.clearIncompleteSectionSubgroupAndItemInformation();
					Task task = TaskExecutionManager.getInstance().getCurrentTask();
					Section section = TaskExecutionManager.getInstance().getCurrentSection();
					ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
					this.sectionService.manageSectionStatus(task, section, activityHistorical, TaskExecutionManager.getInstance());
					this.goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
				}
			} else {
				// The whole activity is left only when neither an item list nor a section list is
				// in use; otherwise only the current item is cancelled.
				if (!this.wasThereItemsOnSection() && !this.wasThereSectionsOnActivityTask()) {
					if(this.isConsultationActivity){
						this.cancelActivityWithoutAskConfirmation();
					}else{
						this.cancelOrSuspendActivity();
					}
				} else {
					if (this.isConsultationSection) {
						this.cancelItemAndGoBackWithoutAskConfirmation();
					} else {
						this.cancelItemIfNecessary();
					}
				}
			}
		} else {
			this.backToPreviousPage();
		}
	}

	private void cancelActivityWithoutAskConfirmation() {
		ActionCancelActivityTask action = new ActionCancelActivityTask(this.getActivity(), false, false, null);
		this.getResult().setNextAction(action);
	}

	private void cancelItemAndGoBackWithoutAskConfirmation() {
		// Builds the same action type as cancelItemIfNecessary with the same forwarded state, but
		// passes 0 where that method passes 4.
		ActionCancelItem action = new ActionActivityFieldsBackAndCancelItem(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem(),
				0);
		action.setMustBackToSectionsAndConference(this.mustBackToSectionsAndConference);
		action.setMediaComponents(this.mediaComponents);
		this.getResult().setNextAction(action);
	}

	private void cancelItemGoToOtherSection() {
		// Unlike the other cancel-item paths, this one forwards neither media components nor the
		// return flag.
		ActionActivityGoToOtherSectionAndCancelItem action = new ActionActivityGoToOtherSectionAndCancelItem(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), 2);
		this.getResult().setNextAction(action);
	}

	private void cancelItemIfNecessary() {
		ActionCancelItem action = new ActionActivityFieldsBackAndCancelItem(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem(),
				4);
		action.setMustBackToSectionsAndConference(this.mustBackToSectionsAndConference);
		action.setMediaComponents(this.mediaComponents);
		this.getResult().setNextAction(action);
	}

	private void cancelOrSuspendActivity() {
		ActionBackToActivities action = new ActionBackToActivities(this.getActivity());
		this.getResult().setNextAction(action);
	}

	private void backToPreviousPage() {
		// The current page is passed unchanged; the follow-up action receives it and the media
		// components.
		ActionActivityFieldsBackToPreviousPage action = new ActionActivityFieldsBackToPreviousPage(this.getActivity(), this.currentPage);
		action.setMediaComponents(mediaComponents);
		this.getResult().setNextAction(action);
	}

	/**
	 * Both overrides are empty, so nothing is captured for restore and an undo does nothing here.
	 */
	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	private void goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() {
		ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType action = new ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(
				this.getActivity());
		this.getResult().setNextAction(action);
	}

	/**
	 * Read from the shared TaskExecutionManager on each call, so it reflects the execution state
	 * at the moment doAction runs.
	 */
	private boolean wasThereItemsOnSection() {
		return TaskExecutionManager.getInstance().isUsingItemList();
	}

	private boolean wasThereSectionsOnActivityTask() {
		return TaskExecutionManager.getInstance().isUsingSectionList();

	}
	
	public void setMediaComponents(List<TTComponent> mediaComponents) {
		this.mediaComponents = mediaComponents;
	}
	
	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
