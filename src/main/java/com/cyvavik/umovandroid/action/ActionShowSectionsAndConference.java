/*
 * Decides, when an activity of a task is opened, whether to run one section directly or open the
 * sections and conference screen. doAction stores the sections in the TaskExecutionManager
 * singleton, which is shared state, and sets its flag for using a section list. The choice then
 * depends on the setter flags, the current activity historical and how many sections are visible.
 * saveStateForRestore copies the manager's current sections and flag so undoAction can put them
 * back. The constructor adds task and activity availability and downtime constraints.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;

import java.util.ArrayList;
import java.util.List;

public class ActionShowSectionsAndConference extends LinkedAction {

    /**
     * May be null from the constructor; setCurrentSections then loads it from the current activity
     * task and keeps it for later calls.
     */
    private List<Section> sections;
    /**
     * Filled only by saveStateForRestore; undoAction writes these two values back to the manager.
     */
    private List<Section> backupOfCurrentSections;
    private boolean backupOfUsingSectionListFlag;
    private boolean showSectionsListWithOnlyOneRegister;
    private boolean mustExecuteAutomaticSection;
    private final SectionService sectionService;

    public ActionShowSectionsAndConference(Activity activity, List<Section> sections) {
        super(activity, true);
        this.sections = sections;
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        sectionService = new SectionService(getActivity());
    }

    private void executeSection(Section section, boolean automaticSectionExecution) {
        // Overrides the flag set by setCurrentSections: a single visible section is run with
        // false, and an automatic section is run with true.
        TaskExecutionManager.getInstance().setUsingSectionList(automaticSectionExecution);
        // The section is chained as the next action on the result rather than run here.
        getResult().setNextAction(new ActionExecuteSection(getActivity(), section));
    }

    private void setCurrentSections() {
        if (this.sections == null) {
            this.sections = sectionService.retrieveSectionsFromActivity(TaskExecutionManager.getInstance().getCurrentActivityTask(), TaskExecutionManager.getInstance()).getQueryResult();
        }
        TaskExecutionManager.getInstance().setCurrentSections(this.sections);
        // True only when more than one section is visible; for example, 3 visible sections give
        // true and 1 gives false.
        TaskExecutionManager.getInstance().setUsingSectionList(sectionService.getVisibleSections(this.sections).size() > 1);
    }

    private boolean thereIsOnlyOneSection(List<Section> sections) {
        // Exact size check: a list with 0 visible sections gives false and falls through to the
        // automatic or list branch.
        return sections.size() == 1;
    }

    @Override
    public void undoAction() {
        TaskExecutionManager.getInstance().setCurrentSections(this.backupOfCurrentSections);
        TaskExecutionManager.getInstance().setUsingSectionList(backupOfUsingSectionListFlag);
    }

    @Override
    public void doAction() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        // Section execution state is cleared before the new sections are stored in the manager.
        taskExecutionManager.clearSectionExecution();
        setCurrentSections();
        ActivityHistorical currentActivityHistorical = taskExecutionManager.getCurrentActivityHistorical();

        // && binds tighter than ||, so the null check guards only the block-edit test, and a true
        // showSectionsListWithOnlyOneRegister alone opens the list.
        if (this.showSectionsListWithOnlyOneRegister || currentActivityHistorical != null && currentActivityHistorical.isBlockActivityTaskExecutionEdit()) {
            showSectionsAndConference();
        } else {
            List<Section> visibleSections = sectionService.getVisibleSections(this.sections);
            // For example, with 4 sections of which 1 is visible, that one is executed directly
            // and the screen is skipped.
            if (thereIsOnlyOneSection(visibleSections)) {
                executeSection(visibleSections.get(0), false);
            } else {
                if (this.mustExecuteAutomaticSection) {
                    // The automatic section is searched among all current sections in the manager,
                    // not only the visible ones.
                    Section automaticSection = sectionService.getSectionMustExecuteAutomatically(TaskExecutionManager.getInstance().getCurrentSections());
                    if (automaticSection == null) {
                        showSectionsAndConference();
                    } else {
                        executeSection(automaticSection, true);
                    }
                } else {
                    showSectionsAndConference();
                }
            }
        }
    }

    @Override
    public void saveStateForRestore() {
        this.backupOfCurrentSections = TaskExecutionManager.getInstance().getCurrentSections();
        this.backupOfUsingSectionListFlag = TaskExecutionManager.getInstance().isUsingSectionList();
    }

    public void setMustExecuteAutomaticSection(boolean mustExecuteAutomaticSection) {
        this.mustExecuteAutomaticSection = mustExecuteAutomaticSection;
    }

    public void setShowSectionsListWithOnlyOneRegister(boolean showSectionsListWithOnlyOneRegister) {
        this.showSectionsListWithOnlyOneRegister = showSectionsListWithOnlyOneRegister;
    }

    protected void showSectionsAndConference() {
        Intent i = new Intent(getActivity(), ActivitySectionsAndConference.class);
        // Expects the manager to hold a current activity task and a current task, because their
        // getters are called directly.
        i.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_TASK_DESCRIPTION", TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription());
        i.putExtra("ActivitySectionsAndConference.EXTRA_IS_CONSULTATION_ACTIVITY_TASK", TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation());
        i.putExtra("ActivitySectionsAndConference.EXTRA_HAS_COLLECTED_DATA", TaskExecutionManager.getInstance().hasCollectedData());
        // The cast needs the manager's list to be an ArrayList, or a ClassCastException is thrown;
        // the list goes into the intent as a Serializable extra.
        i.putExtra("ActivitySectionsAndConference.EXTRA_CURRENT_SECTIONS", (ArrayList<Section>) TaskExecutionManager.getInstance().getCurrentSections());
        // doAction allows no current activity historical; the id is then left out and the screen
        // reads 0.
        if (TaskExecutionManager.getInstance().getCurrentActivityHistorical() != null)
            i.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_HISTORICAL_ID", TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId());
        i.putExtra("ActivitySectionsAndConference.EXTRA_TASK_DESCRIPTION", TaskExecutionManager.getInstance().getCurrentTask().getDescription());
        i.putExtra("ActivitySectionsAndConference.EXTRA_TASK_ID", TaskExecutionManager.getInstance().getCurrentTask().getId());
        // Sections opened through this action are never marked read-only.
        i.putExtra("ActivitySectionsAndConference.EXTRA_READ_ONLY_MODE", false);
        i.putExtra("ActivitySectionsAndConference.EXTRA_ALLOWS_SHARE_DATA", TaskExecutionManager.getInstance().getCurrentActivityTask().isShareDataWithUMovApps());
        // CLEAR_TOP closes any activities above an existing instance of the screen instead of
        // stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getResult().setIntent(i);
    }
}
