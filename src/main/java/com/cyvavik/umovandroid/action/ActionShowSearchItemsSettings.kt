/*
 * Builds and shows a dialog that sets which fields item searches in the current section consult,
 * plus an optional extra search type. doAction hands the build to the UI thread. That step clears
 * the shared pending list, inflates the layout, wires the checkboxes, the custom field list, the
 * extra search picker and the save button, then shows the dialog. Checkbox toggles append
 * SearchItemsSettings to the companion list. The save button passes that list, the picker answer
 * and the dialog to ActionSaveSearchItemsSettings.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.adapter.SearchItemsSettingsCustomFieldsListAdapter
import com.cyvavik.umovandroid.component.TTUniqueListNew
import com.cyvavik.umovandroid.lib.theme.CustomTheme
import com.cyvavik.umovandroid.lib.vo.SimpleModel
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.MobileParameters
import com.cyvavik.umovandroid.model.SearchItemsSettings
import com.cyvavik.umovandroid.service.CustomFieldService
import com.cyvavik.umovandroid.service.CustomThemeService
import com.cyvavik.umovandroid.service.MobileParametersService
import com.cyvavik.umovandroid.service.SearchItemsSettingsService

class ActionShowSearchItemsSettings(val currentActivity: Activity) : LinkedAction(currentActivity) {
    val customTheme: CustomTheme = CustomThemeService(currentActivity).customTheme
    val customFieldService: CustomFieldService = CustomFieldService(currentActivity)
    val searchItemsSettingsService: SearchItemsSettingsService =
        SearchItemsSettingsService(currentActivity)
    /**
     * Read once when the action is built, from whatever section is current at that moment; record
     * id lookups in getElementToSearchItemsSettingsByRecordId scan this list.
     */
    var searchItemsSetttingsBySectionId =
        searchItemsSettingsService.retrieveBySectionId(TaskExecutionManager.getInstance().currentSection.id)
    var mobileParameters: MobileParameters = MobileParametersService(currentActivity).mobileParameters

    lateinit var searchItemsSettingsCustomFieldListAdapter: SearchItemsSettingsCustomFieldsListAdapter
    /**
     * Stays null when the section's additionalItemsSearch is not 0, and then the save button sends
     * "" as the answer.
     */
    var additionalSearch: TTUniqueListNew? = null

    lateinit var dialog: AlertDialog

    /**
     * Lives in the companion, so every instance shares one list; showPopupOfConfiguration clears
     * it before each dialog is built.
     */
    companion object {
        // Settings changed in the dialog, handed over to the save action
        val searchItemsSettingsToUpdate = ArrayList<SearchItemsSettings>()
    }

    /**
     * Used when the section has no saved setting for the record id yet, so a toggle still yields
     * an entry to save.
     */
    private fun createSearchItemsSettings(recordId: String, toConsult: Boolean): SearchItemsSettings {
        val searchItemsSettings = SearchItemsSettings()
        searchItemsSettings.recordId = recordId
        searchItemsSettings.toConsult = toConsult
        searchItemsSettings.isCustomField = false
        searchItemsSettings.sectionId = TaskExecutionManager.getInstance().currentSection.id
        return searchItemsSettings
    }

    // An empty answer is sent as "0"; without a list the result is ""
    private fun getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(ttuln: TTUniqueListNew?) : String {
        return if(ttuln != null){
            val answer = ttuln.answer
            // TextUtils.isEmpty is true for both null and "", so either gives "0".
            if(TextUtils.isEmpty(answer)){
                "0"
            } else {
                answer
            }
        } else {
            ""
        }
    }

    private fun loadAnswerForAdditionalSearch() {
        // The numbers match the ids of the SimpleModel entries in manageAdditionalSearchOptions;
        // for example 2 selects the qrCode label, and any value outside 0 to 5 gives "".
        val backendId = when (mobileParameters.additionalSearchTypeByItems) {
            0 -> activity.resources.getString(R.string.none)
            1 -> activity.resources.getString(R.string.barCode)
            2 -> activity.resources.getString(R.string.qrCode)
            3 -> activity.resources.getString(R.string.dataMatrix)
            4 -> activity.resources.getString(R.string.nfc)
            5 -> activity.resources.getString(R.string.barCodeQrcodeOrDatamatrix)
            else -> ""
        }
        // Needs additionalSearch already built; it is only called right after the construction in
        // manageAdditionalSearchOptions.
        additionalSearch!!.setAnswerWithoutSectionField(mobileParameters.additionalSearchTypeByItems, backendId)
    }


    private fun manageAdditionalSearchOptions(view: View) {
        val layout = view.findViewById<LinearLayout>(R.id.additionalSearchOptionsContainer)
        // The extra search picker appears only when the section's additionalItemsSearch is 0;
        // otherwise the container is hidden and additionalSearch is left unset.
        if (TaskExecutionManager.getInstance().currentSection.additionalItemsSearch == 0) {
            val list = mutableListOf<SimpleModel>()
            list.add(SimpleModel("0", activity.resources.getString(R.string.none), ""))
            list.add(SimpleModel("1", activity.resources.getString(R.string.barCode), ""))
            list.add(SimpleModel("2", activity.resources.getString(R.string.qrCode), ""))
            list.add(SimpleModel("3", activity.resources.getString(R.string.dataMatrix), ""))
            list.add(SimpleModel("4", activity.resources.getString(R.string.nfc), ""))
            list.add(SimpleModel("5", activity.resources.getString(R.string.barCodeQrcodeOrDatamatrix), ""))

            additionalSearch = TTUniqueListNew(activity.resources.getString(R.string.additionalSearchOptions), activity, list, null, true, false)

            loadAnswerForAdditionalSearch()
            layout.addView(additionalSearch!!.createView(activity, false))
        } else {
            layout.visibility = View.GONE
        }
    }

    private fun manageApplySettingsAdditional(view: View) {
        val button = view.findViewById<Button>(R.id.applySettings)
        button.text = currentActivity.resources.getString(R.string.navigationPageFieldsSave)
        setPaintedDrawable(button)
        // The pending list and the picker answer are read when the button is clicked, so toggles
        // made after this setup are included. The lateinit dialog is assigned in showSettings
        // before the dialog can be shown and clicked.
        button.setOnClickListener { view ->
            val ttActionSaveSearchItemsSettings = ActionSaveSearchItemsSettings(activity, searchItemsSettingsToUpdate, getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(additionalSearch), dialog)
            ttActionSaveSearchItemsSettings.execute()
        }
    }

    private fun manageCheckBoxesCustomFields(view: View) {
        val recyclerView = view.findViewById<View>(R.id.customFieldsListForConfig) as RecyclerView
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            val customFields = customFieldService.retrieveByEntityTypeItemAndAlowedToViewTrue()
            // The adapter gets the section's saved settings together with the custom fields that
            // are allowed to be viewed.
            val customFieldListAdapter = SearchItemsSettingsCustomFieldsListAdapter(activity, customFields, searchItemsSetttingsBySectionId)
            searchItemsSettingsCustomFieldListAdapter = customFieldListAdapter
            adapter = searchItemsSettingsCustomFieldListAdapter
            // In search modes 2, 3 and 4 the list is still built and filled but not shown.
            if (mustHideFields()) recyclerView.visibility = View.GONE
        }
    }

    private fun manageCheckBoxesIdAlternativeAndDescription(view: View) {
        val idAlternativeCheckBox = view?.findViewById<CheckBox>(R.id.idAlternativeCheck)
        val descriptionCheckBox = view?.findViewById<CheckBox>(R.id.descriptionCheck)

        val alternativeIdSettings = getElementToSearchItemsSettingsByRecordId(SearchItemsSettings.ALTERNATIVE_ID_RECORD_ID)
        val descriptionSettings = getElementToSearchItemsSettingsByRecordId(SearchItemsSettings.DESCRIPTION_RECORD_ID)

        idAlternativeCheckBox?.text = activity.resources.getString(R.string.itemSearchCodeField)
        descriptionCheckBox?.text = activity.resources.getString(R.string.description)

        // A box with no saved setting starts unchecked.
        idAlternativeCheckBox?.isChecked = alternativeIdSettings?.toConsult ?: false
        descriptionCheckBox?.isChecked = descriptionSettings?.toConsult ?: false

        // Listeners are attached only after isChecked is set, so the initial state adds nothing to
        // the pending list. The !! throws if the layout lacks either checkbox.
        onCheckedIdAlternativeOrDescription(idAlternativeCheckBox!!, alternativeIdSettings)
        onCheckedIdAlternativeOrDescription(descriptionCheckBox!!, descriptionSettings)

        if (mustHideFields()) {
            view.findViewById<View>(R.id.dividerOne).visibility = View.GONE
            idAlternativeCheckBox.visibility = View.GONE
            descriptionCheckBox.visibility = View.GONE
        }
    }

    /**
     * Modes 2, 3 and 4 hide the id and description checkboxes, their divider and the custom field
     * list; any other mode shows them.
     */
    private fun mustHideFields(): Boolean {
        val currentSection = TaskExecutionManager.getInstance().currentSection
        return currentSection.itemSearchMode == 3
                || currentSection.itemSearchMode == 2
                || currentSection.itemSearchMode == 4
    }

    /**
     * Every change appends an entry, so flipping a box twice adds two entries. With no saved
     * setting these are two new objects holding opposite values. With a saved setting it is the
     * same object twice, holding the last value.
     */
    private fun onCheckedIdAlternativeOrDescription(buttonView: CheckBox, elem: SearchItemsSettings?) {
        buttonView.setOnCheckedChangeListener { _, isChecked ->
            if (elem == null) {
                when (buttonView.id) {
                    R.id.descriptionCheck -> {
                        searchItemsSettingsToUpdate.add(createSearchItemsSettings(SearchItemsSettings.DESCRIPTION_RECORD_ID, isChecked))
                    }
                    R.id.idAlternativeCheck -> {
                        searchItemsSettingsToUpdate.add(createSearchItemsSettings(SearchItemsSettings.ALTERNATIVE_ID_RECORD_ID, isChecked))
                    }
                }
            } else {
                // Changes the cached saved object in place, so the section list keeps the new
                // value even if the dialog is closed without saving.
                elem.toConsult = isChecked
                searchItemsSettingsToUpdate.add(elem)
            }
        }
    }

    private fun setPaintedDrawable(button: Button) {
        // A fresh copy of the rounded button drawable is tinted with the theme's primary color on
        // each call.
        val buttonPositive = ResourcesCompat.getDrawable(activity.resources, R.drawable.button_with_round_corners, null)!!
        buttonPositive.setColorFilter(customTheme.componentsPrimaryColor, PorterDuff.Mode.SRC_ATOP)
        button.setBackgroundDrawable(buttonPositive)
    }

    private fun setTitle(view: View) {
        val tvTitle = view.findViewById<View>(com.facebook.R.id.title) as TextView
        tvTitle.text = activity.resources.getString(R.string.searchSettingsHeader)
        tvTitle.setTextColor(this.customTheme.componentsPrimaryColor)
    }

    private fun showPopupOfConfiguration() {
        // Views are inflated and the dialog is shown here; runOnUiThread runs the block at once
        // when already on the UI thread and otherwise posts it there.
        currentActivity.runOnUiThread(object : Runnable {

            override fun run() {
                // Without this, entries left by an earlier dialog would be saved again with the
                // next save.
                searchItemsSettingsToUpdate.clear()
                val view = currentActivity.layoutInflater.inflate(R.layout.layout_search_items_settings, null)
                setTitle(view)
                manageCheckBoxesIdAlternativeAndDescription(view)
                manageCheckBoxesCustomFields(view)
                manageAdditionalSearchOptions(view)
                manageApplySettingsAdditional(view)
                // The dialog is built last, after every view has been wired.
                showSettings(view)
            }
        })
    }

    private fun showSettings(view: View?) {

        val builder = AlertDialog.Builder(currentActivity, R.style.AppCompatAlertDialogStyle)
        builder.setView(view)
        // This is the dialog the save action receives from the button listener.
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        // The window feature is requested before show, while the dialog has not yet been
        // displayed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
    }

    override fun doAction() {
        showPopupOfConfiguration()
    }

    /**
     * Undo does nothing, and no state is kept for restore.
     */
    override fun undoAction() {
    }

    override fun saveStateForRestore() {
    }

    /**
     * Linear scan of the saved settings; the first record id match wins, and null is returned when
     * none matches.
     */
    fun getElementToSearchItemsSettingsByRecordId(recordId: String): SearchItemsSettings? {
        for (item in searchItemsSetttingsBySectionId) {
            if (item.recordId.equals(recordId)) {
                return item
            }
        }
        return null
    }
}
