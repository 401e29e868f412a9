/*
 * Shows one checkbox row per custom field and ties each row to a SearchItemsSettings entry for the
 * current section. A row finds its entry by matching the field's centralId, as a string, against
 * recordId. When no entry matches, it builds a new unconsulted entry. The checkbox shows the
 * entry's toConsult flag. Toggling it writes the new value into that entry and appends the entry
 * to the shared list ActionShowSearchItemsSettings.searchItemsSettingsToUpdate, where changes are
 * collected.
 */
package com.cyvavik.umovandroid.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.action.ActionShowSearchItemsSettings
import com.cyvavik.umovandroid.lib.vo.CustomField
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.SearchItemsSettings

class SearchItemsSettingsCustomFieldsListAdapter(
        private val activity: Activity,
        private val customFields: List<CustomField>,
        private val searchItemsSetttingsBySectionId: List<SearchItemsSettings>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolderCustomFields(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.checkBoxCustomField)
    }

    /**
     * Default entry for a field with no saved settings: not consulted, flagged as a custom field,
     * with sectionId read from TaskExecutionManager's current section at bind time. It is not
     * stored in searchItemsSetttingsBySectionId and is reachable later only through the checkbox
     * listener.
     */
    private fun createSearchItemsSettings(recordId: String): SearchItemsSettings {
        val searchItemsSettings = SearchItemsSettings()

        searchItemsSettings.recordId = recordId
        searchItemsSettings.toConsult = false
        searchItemsSettings.isCustomField = true
        searchItemsSettings.sectionId = TaskExecutionManager.getInstance().currentSection.id
        return searchItemsSettings
    }

    fun getElementToSearchItemsSettingsByRecordId(recordId: String): SearchItemsSettings? {
        // The first match wins. Returns null when no entry has this recordId, including when the
        // list is empty. Example: a field with centralId 42 matches the entry whose recordId is
        // "42".
        return searchItemsSetttingsBySectionId.firstOrNull { it.recordId == recordId }
    }

    override fun getItemCount() = customFields.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val customFieldClicked = customFields[position]
        val viewHolderCustomFields: ViewHolderCustomFields = holder as ViewHolderCustomFields
        viewHolderCustomFields.checkBox.text = customFieldClicked.description
        var searchItemsSettingsClicked = getElementToSearchItemsSettingsByRecordId(customFieldClicked.centralId.toString())

        if (searchItemsSettingsClicked == null) {
            searchItemsSettingsClicked = createSearchItemsSettings(customFieldClicked.centralId.toString())
        }

        // A recycled holder still carries the previous row's listener, so it is cleared before
        // isChecked is set. Otherwise setting the state would fire it and write this row's value
        // into another row's entry.
        viewHolderCustomFields.checkBox.setOnCheckedChangeListener(null)
        viewHolderCustomFields.checkBox.isChecked = searchItemsSettingsClicked.toConsult!!

        // The second lambda parameter is the new checked state. The listener captures this row's
        // entry, so each toggle updates and queues exactly that object.
        viewHolderCustomFields.checkBox.setOnCheckedChangeListener { compoundButton, checkBox ->
            searchItemsSettingsClicked.toConsult = checkBox
            (ActionShowSearchItemsSettings.searchItemsSettingsToUpdate as ArrayList<SearchItemsSettings>).add(searchItemsSettingsClicked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewCustomFields = inflater.inflate(R.layout.layout_checkboxes_from_customfields, parent, false)
        return ViewHolderCustomFields(viewCustomFields)
    }
}
