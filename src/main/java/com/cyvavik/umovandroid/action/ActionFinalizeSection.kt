/*
 * Decides what follows when the current section is finished and stores it in result.nextAction. If
 * the section service reports pending list edits, the user is first asked to confirm, and nothing
 * is chained unless they accept. The feature toggle then selects the old or new UI flow. Both
 * flows ask SectionService about the section held by the TaskExecutionManager singleton. They end
 * in the next section, the sections list, an items-screen back action or the first
 * activity-finalization step.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.FeatureToggle
import com.cyvavik.umovandroid.service.FeatureToggleService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.service.SectionService
import com.cyvavik.umovandroid.type.ActionMessageType
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD

class ActionFinalizeSection(activity: Activity) : LinkedAction(activity) {

    /**
     * Public and mutable, unlike the private feature toggle.
     */
    var sectionService = SectionService(activity)
    private val featureToggle: FeatureToggle = FeatureToggleService(activity).featureToggle

    override fun undoAction() {

    }

    override fun saveStateForRestore() {}

    override fun doAction() {
        if (sectionService.hasPendingEditions())
            result.message = ActionMessage(null,
                    LanguageService.getValue(activity, "item.sectionFieldsOnListItemsNotAppliedMessage"),
                    ActionMessageType.CONFIRMATION) { confirmed ->
                result = ActionResult()
                // The callback first swaps in a fresh ActionResult, dropping the confirmation
                // message; if the user declines, that result stays empty and no next action is
                // chained.
                if (confirmed)
                    executeNextAction()
            }
        else
            executeNextAction()
    }

    private fun executeNextAction() {
        if (featureToggle.isOldUIVersion)
            result.nextAction = flowFinalizeSectionFromOldUI()
        else
            result.nextAction = flowFinalizeSectionFromNewUI()
    }

    /**
     * New UI order: move on to the next section if required; otherwise return to the sections
     * list, shown even with one register; otherwise start activity finalization.
     */
    private fun flowFinalizeSectionFromNewUI(): LinkedAction {
        return if (sectionService.mustGoToNextSectionAfterFinalizeSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())) {
            val sectionToBeExecutedAfterCurrent = sectionService.getSectionToBeExecutedAfterSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())
            ActionExecuteSection(activity, sectionToBeExecutedAfterCurrent, TaskExecutionManager.getInstance().currentSection)
        } else if (sectionService.mustBackToSectionsAndConference()) {
            ActionShowSections(activity).apply { showSectionsListWithOnlyOneRegister = true }
        } else {
            ActionFinalizeActivityTask1PrePhotos(activity)
        }
    }

    /**
     * Old UI order differs: the finalize-activity check comes first, before the next-section
     * check.
     */
    private fun flowFinalizeSectionFromOldUI(): LinkedAction {
        return if (sectionService.mustFinalizeActivityAfterFinalizeSection(
                TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance()))
            ActionFinalizeActivityTask1PrePhotos(activity)
        else {
            if (sectionService.mustGoToNextSectionAfterFinalizeSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())) {
                val sectionToBeExecutedAfterCurrent = sectionService.getSectionToBeExecutedAfterSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())
                ActionExecuteSection(activity, sectionToBeExecutedAfterCurrent, TaskExecutionManager.getInstance().currentSection)
            } else {
                // With no next section, the back step depends on the hosting screen:
                // ActivityItemsMD gets its own back action, any other screen gets the sections
                // list.
                if (activity is ActivityItemsMD)
                    ActionActivityItemsMDBack(activity)
                else
                    ActionShowSections(activity)
            }
        }
    }
}
