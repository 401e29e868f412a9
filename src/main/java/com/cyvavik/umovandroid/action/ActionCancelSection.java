/*
 * Cancels a section of the current task and then shows the sections list, after a confirmation
 * prompt unless told to skip it. run first refuses when the section has a completed predecessor,
 * showing that message instead; otherwise it cancels directly or prompts, and a yes reaches
 * onConfirmMessageYes. Both setters must be called before run for their values to take effect.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;

public class ActionCancelSection extends ActionBehavior{
		
	private boolean cancelWithoutConfirmation;
	private boolean showSectionsListWithOnlyOneRegister;
	private Section section;
	private SectionService sectionService;
	
	public ActionCancelSection(Activity activity, Section section) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		this.section = section;
		this.sectionService = new SectionService(getActivity());
	}

    @Override
    public void onConfirmMessageYes() {
        SectionService sectionService = new SectionService(getActivity());
        sectionService.cancelSection(section, TaskExecutionManager.getInstance());
        ActionShowSections actionShowSections = new ActionShowSections(getActivity());
        actionShowSections.setShowSectionsListWithOnlyOneRegister(showSectionsListWithOnlyOneRegister);
        // The sections list runs as a proxy action right after the cancel, with the one-register
        // setting chosen by the setter, false by default.
        executeProxyAction(actionShowSections);
    }

	@Override
	public void run() {

		// The predecessor check applies even when confirmation is skipped.
		if (sectionService.hasCompletedPredecessorSection(section)) {
			showMessage(sectionService.getMessageForCompletedDependentSection(section));
		}
        else if(cancelWithoutConfirmation) {
            onConfirmMessageYes();
        }
		else {
			showConfirmMessage(getActivity().getResources().getString(R.string.confirmDelete));
		}
	}

    public void setCancelWithoutConfirmation(boolean cancelWithoutConfirmation) {
        this.cancelWithoutConfirmation = cancelWithoutConfirmation;
    }

    public void setShowSectionsListWithOnlyOneRegister(boolean showSectionsListWithOnlyOneRegister) {
        this.showSectionsListWithOnlyOneRegister = showSectionsListWithOnlyOneRegister;
    }
}
