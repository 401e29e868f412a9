/*
 * Persists choices from a search settings dialog, then validates them. Each edited
 * SearchItemsSettings row is saved, and a non-blank answer is stored as the additional search type
 * in mobile parameters. Only afterwards does it check that the current section has at least one
 * consult criterion. If it has none, a message is shown and the dialog stays open. Otherwise the
 * dialog is dismissed and the items screen is shown, both on the UI thread.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.SearchItemsSettings
import com.cyvavik.umovandroid.model.Section
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService
import com.cyvavik.umovandroid.service.MobileParametersService
import com.cyvavik.umovandroid.service.SearchItemsSettingsService

class ActionSaveSearchItemsSettings(val currentActivity: Activity,
                                    val searchItemsSettings: ArrayList<SearchItemsSettings>,
                                    val answerToAdditionalSettings: String,
                                    val dialog: AlertDialog) : LinkedAction(currentActivity) {

    val searchItemsSettingsService = SearchItemsSettingsService(currentActivity)
    val mobileParametersService = MobileParametersService(currentActivity)
    /**
     * Captured from the singleton at construction; the criterion check uses this section's id even
     * if the current section changes later.
     */
    val currentSection: Section = TaskExecutionManager.getInstance().currentSection

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }

    /**
     * Saves run before validation, so settings are persisted even when the check then rejects
     * them.
     */
    override fun doAction() {
        saveSearchItemsSettings()
        saveAdditionalSettings()
        verifyIfAtLeastOneCriteriaForConsult()
    }

    private fun verifyIfAtLeastOneCriteriaForConsult() {
        if (!searchItemsSettingsService.existsAtLeastOneCriteriaForConsult(currentSection.id))
            MaterialDesignShowMessageService.getInstance()
                    .showSimpleMessage(currentActivity, "",
                            currentActivity.resources.getString(R.string.atLeastOneCriteriaMustBeSelectedMessage),
                            null, false, null)
        else {
            currentActivity.runOnUiThread {
                dialog.dismiss()
                // Runs inside runOnUiThread, so the items action executes on the UI thread right
                // after the dialog closes.
                ActionShowItemsMD(activity).executeOnCurrentThread()
            }
        }
    }

    private fun saveSearchItemsSettings() {
        if (searchItemsSettings.size > 0) {
            for (searchItemsSetting in searchItemsSettings)
                searchItemsSettingsService.createOrUpdate(searchItemsSetting)
            // The shared pending list on ActionShowSearchItemsSettings is cleared only when this
            // action received at least one setting.
            ActionShowSearchItemsSettings.searchItemsSettingsToUpdate.clear()
        }
    }

    private fun saveAdditionalSettings() {
        if (!answerToAdditionalSettings.isBlank()) {
            val mobileParameters = mobileParametersService.mobileParameters
            // A non-numeric, non-blank answer makes parseInt throw NumberFormatException after the
            // search settings are already saved; "2" is stored as 2.
            mobileParameters.setAdditionalSearchTypeByItems(Integer.parseInt(answerToAdditionalSettings))
            mobileParametersService.createOrUpdate(mobileParameters)
        }
    }
}
